/*
 * Handles every toolbar button of a TranWindow, choosing the action from the text of the clicked
 * ToolItem. The buttons refresh the rows, page or jump through the table, switch the shift, export
 * the table, or close the window. Each move records the first three columns of the target row in
 * selected0 to selected2. Switching the shift also sets the window title and enables the extra
 * button only when a 9-character shift is shown.
 */
package app.dbmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarListener extends SelectionAdapter
{
  private TranWindow owner;
  private final ToolItem toolItem;
  private final String title;
  private final Button button;

  ToolbarListener( final TranWindow owner,
    final ToolItem toolItem, final String title, final Button button)
  {
    this.owner = owner;
    this.toolItem = toolItem;
    this.title = title;
    this.button = button;
  }

  public final void widgetSelected( SelectionEvent se)
  {
    if( toolItem.getText().equals("整理"))
    {
      owner.rows = owner.loadRows();
      owner.refreshTable();
    }
    else if( toolItem.getText().equals("上頁"))
    {
      // 該頁首筆
      int idx = owner.table.getTopIndex();
      // 上頁
      idx -= owner.pageSize - 1;
      if( idx <= 0)
        idx = 0;
      if( idx >= 0 && idx < owner.table.getItemCount())
      {
        owner.selected0 = owner.table.getItems()[idx].getText(0);
        owner.selected1 = owner.table.getItems()[idx].getText(1);
        owner.selected2 = owner.table.getItems()[idx].getText(2);
      }
      owner.table.setTopIndex( idx);
      owner.table.setSelection( idx);
    }
    else if( toolItem.getText().equals("下頁"))
    {
      // 該頁首筆
      int idx = owner.table.getTopIndex();
      // 下頁
      idx += owner.pageSize - 1;
      if( idx >= owner.table.getItemCount())
        idx = owner.table.getItemCount() - 1;
      if( idx >= 0)
      {
        owner.selected0 = owner.table.getItems()[idx].getText(0);
        owner.selected1 = owner.table.getItems()[idx].getText(1);
        owner.selected2 = owner.table.getItems()[idx].getText(2);
      }
      owner.table.setTopIndex( idx);
      owner.table.setSelection( idx);
    }
    else if( toolItem.getText().equals("最前端"))
    {
      // On an empty table, no row is recorded, but the top index and selection are still set to 0.
      if( owner.table.getItemCount() > 0)
      {
        owner.selected0 = owner.table.getItems()[0].getText(0);
        owner.selected1 = owner.table.getItems()[0].getText(1);
        owner.selected2 = owner.table.getItems()[0].getText(2);
      }
      owner.table.setTopIndex( 0);
      owner.table.setSelection( 0); 
    }
    else if( toolItem.getText().equals("最末端"))
    {
      // On an empty table, this button does nothing.
      if( owner.table.getItemCount() > 0)
      {
        int last = owner.table.getItemCount() - 1;
        owner.selected0 = owner.table.getItems()[ last].getText(0);
        owner.selected1 = owner.table.getItems()[ last].getText(1);
        owner.selected2 = owner.table.getItems()[ last].getText(2);
        owner.table.setTopIndex( owner.table.getItemCount() - 1);
        owner.table.setSelection( owner.table.getItemCount() - 1);
      }
    }
    else if( toolItem.getText().equals("切換班別"))
    {
      (new Thread( new ShiftFetcher())).start();
      // 班別須為 9 個字元或空白
      if( AppMain.shiftData.selectedShift.length() != 9)
      if( AppMain.shiftData.selectedShift.length() != 0)
        return;
      owner.shiftName = AppMain.shiftData.selectedShift;
      owner.tableName = "tran";
      owner.detailTableName = "tran_detl";
      // A 9-character shift reads the tran tables; the empty live value reads the temporary
      // tables.
      if( owner.shiftName.length() != 9)
      {
        owner.tableName = "tran_tmp";
        owner.detailTableName = "tran_detl_tmp";
      }
      // 初值
      owner.selected0 = "";
      owner.selected1 = "";
      owner.selected2 = "";
      // The old selection, shift data and filter are cleared before the reload, so the new shift's
      // rows are not filtered by the old settings.
      AppMain.shiftData.clear();
      // filter
      owner.filter = "";
      // 載入
      owner.rows = owner.loadRows();
      owner.refreshTable();
      // title
      owner.shell.setText( title +" 班別 : "
        + ((owner.shiftName.length() == 9)? owner.shiftName: "即時"));
      // 按鍵狀態
      if( owner.shiftName.length() == 9)
        button.setEnabled( true);
      else
        button.setEnabled( false);
    }
    else if( toolItem.getText().equals("轉檔"))
    {
      Exporter.export( owner.shell, owner.table);
    }
    else if( toolItem.getText().equals("離開"))
    {
      owner.shell.close();
    }
  }
}
