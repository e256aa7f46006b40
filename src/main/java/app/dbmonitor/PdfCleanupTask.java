package app.dbmonitor;

import java.io.File;
import java.util.Vector;

/**
 * Runs once. It deletes every regular file directly in pdfDir whose name ends in ".xpdf" or
 * ".url". Subdirectories are not entered, and failed deletes are ignored.
 */
final class PdfCleanupTask implements Runnable
{
  PdfCleanupTask( final AppMain owner) {}

  @Override
  public final void run()
  {
    // 準備檔案名稱
    Vector<String> pdfNames = new Vector<>();
    File fs = new File( AppMain.state.pdfDir);
    File[] matched = fs.listFiles();
    if( matched == null)
      return;
    for( int i=0; i<matched.length; i++)
    {
      if( matched[i].isDirectory())
        continue;
      if( !matched[i].toString().endsWith(".xpdf")
      && !matched[i].toString().endsWith(".url"))
        continue;
      pdfNames.add( matched[i].toString());
    }
    // 刪除檔案
    for( int n=0; n<pdfNames.size(); n++)
    {
      File file = new File( pdfNames.get(n));
      if( !file.getAbsoluteFile().exists())
        continue;
      file.delete();
    }
  }
}
