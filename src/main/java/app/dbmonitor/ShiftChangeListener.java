/*
 * Handles the button that moves the rows shown in a TranWindow to another shift. It gathers the
 * first three columns of each row except the total row, starts a sync, asks for the target shift
 * through ShiftLoader, and checks the answer. After a confirmation dialog, it calls saveRows. On
 * success it switches the window to the new shift and reloads the table; otherwise it shows an
 * error.
 */
package app.dbmonitor;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ShiftChangeListener extends SelectionAdapter
{
  private TranWindow owner;

  ShiftChangeListener( final TranWindow owner)
  {
    this.owner = owner;
  }

  public final void widgetSelected( SelectionEvent se)
  {
    // 產生資料承載容器
    Vector<String[]> specifiedRows = new Vector<>();
    for( int i=0; i<owner.table.getItemCount(); i++)
    {
      String s0 = owner.table.getItems()[i].getText(0);
      String s1 = owner.table.getItems()[i].getText(1);
      String s2 = owner.table.getItems()[i].getText(2);
      // The row labelled as the total is a summary and is not a real record, so it is never moved.
      if( s0.equals("合計"))
        continue;
      // 取前 3 欄
      specifiedRows.addElement( new String[] { s0, s1, s2});
    }
    // With no real rows, the click does nothing.
    if( specifiedRows.size() > 0)
    {
      new Thread( new SyncLoader( owner.shell, true)).start();
      // Without a logged-in user, the shift change stops here, but the sync thread started above
      // still runs.
      if( AppMain.config.getLoginUser().length() == 0)
        return;
      // 輸入目地班別
      Vector<String[]> editList = new Vector<>();
      // This is the single input field for ShiftLoader: its label, the value 9, the allowed
      // characters (digits and underscore), the key "shift", and the current shift as the default.
      editList.addElement( new String[] { "目地班別", "9", "0123456789_", "shift", owner.shiftName });
      AppMain.shiftData.reload();
      ShiftLoader shiftLoader = new ShiftLoader( owner.shell, "", editList);
      new Thread( shiftLoader).start();
      // 分析結果
      if( !AppMain.shiftData.loaded)
        return;

      String shiftName = "";
      // The change only goes on when exactly one shift was picked, it is 9 characters long, and
      // isValidShift accepts it.
      if( AppMain.shiftData.selectedShifts.size() == 1)
        shiftName = AppMain.shiftData.selectedShifts.get(0);
      if( shiftName.length() != 9 || !SysUtil.isValidShift( shiftName))
        return;
      if( shiftName.equals( owner.shiftName))
      {
        MessageBox msgbox =
          new MessageBox( owner.shell, SWT.OK|SWT.ICON_ERROR);
        msgbox.setText( "");
        msgbox.setMessage( "來源與目地班別相同!!");
        msgbox.open();
        return;
      }
      MessageBox msgbox =
        new MessageBox( owner.shell, SWT.YES|SWT.NO|SWT.ICON_QUESTION);
      msgbox.setText( "");
      String str = "班別 : "+ owner.shiftName +" => "+ shiftName
          + "\n\n"+ "共 "+ specifiedRows.size() +"筆資料"
          + "\n\n"+ "確認更改嗎 ?";
      msgbox.setMessage( str);
      int opt = msgbox.open();
      // 要更改
      if( opt != SWT.YES)
        return;

      // saveRows returns the number of saved records. Any value above 0 counts as success, -9
      // means the target shift already holds the same details, and other values get the generic
      // error.
      int recNum = owner.saveRows( shiftName, specifiedRows);
      if( recNum > 0)
      {
        owner.shiftName = shiftName;
        owner.rows = owner.loadRows();
        owner.refreshTable();
        return;
      }
      msgbox = new MessageBox( owner.shell, SWT.OK|SWT.ICON_ERROR);
      msgbox.setText( "");
      String errorMessage = "執行有誤";
      if( recNum == -9)
        errorMessage = "目地班別"+ shiftName +"已有相同明細資料";
      msgbox.setMessage( errorMessage);
      msgbox.open();
    }
  }
}
