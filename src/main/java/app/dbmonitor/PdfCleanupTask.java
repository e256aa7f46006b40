/*
 * Deletes every ".xpdf" and ".url" file directly inside the configured pdfDir in a single pass,
 * without looping. Subfolders and all other files are left alone.
 */
package app.dbmonitor;

import java.io.File;
import java.util.Vector;

final class PdfCleanupTask implements Runnable
{
  PdfCleanupTask( final AppMain owner) {}

  @Override
  public final void run()
  {
    // 準備檔案名稱
    Vector<String> pdfNames = new Vector<>();
    File folder = new File( AppMain.state.pdfDir);
    File[] files = folder.listFiles();
    // listFiles returns null when the folder is missing or is not a directory, and then nothing is
    // deleted.
    if( files == null)
      return;
    for( int i=0; i<files.length; i++)
    {
      if( files[i].isDirectory())
        continue;
      if( !files[i].toString().endsWith(".xpdf")
      && !files[i].toString().endsWith(".url"))
        continue;
      pdfNames.add( files[i].toString());
    }
    // 刪除檔案
    for( int n=0; n<pdfNames.size(); n++)
    {
      File file = new File( pdfNames.get(n));
      // A name gathered in the first loop may no longer exist by the time it is deleted, so each
      // name is checked again. The result of delete is not used.
      if( !file.getAbsoluteFile().exists())
        continue;
      file.delete();
    }
  }
}
