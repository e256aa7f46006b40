/*
 * Keeps the shared AppMain.conn connection to the assist_data database open, looping every few
 * seconds until exitFlag is set. With no connection, it connects and then loads the global
 * settings, the station settings, the cache and the current period's transaction and detail tables
 * into the shared state. When the connection stops answering isAlive, it closes the connection and
 * sets it to null, so the next pass rebuilds everything. Other code reads AppMain.conn and the
 * loaded state; loadGate is held for a pause at the end of each successful load.
 */
package app.dbmonitor;

import java.sql.Connection;
import java.sql.DriverManager;

final class ConnectionKeeper implements Runnable
{
  ConnectionKeeper( final AppMain owner) {}

  @Override
  public final void run()
  {
    while( AppMain.state.exitFlag == 0)
    {
      // 尚未設定伺服器
      if( AppMain.state.dbHost.length() == 0)
      {
        SysUtil.sleep( 5);
        continue;
      }
      // 無連線，重建連線先
      if( AppMain.conn == null)
      {
        String url = "jdbc:postgresql://"+ AppMain.state.dbHost +":5432/assist_data";
        try
        {
          // A failure while connecting or in any of the loads below closes conn and resets it to
          // null, so the whole sequence runs again on the next pass.
          AppMain.conn = DriverManager.getConnection( url, "postgres", AppMain.password);
          AppMain.conn.setAutoCommit( true);
          // 載入全局設定
          AppMain.state.loadSettings();
          // 重整站設定
          AppMain.state.loadStations();
          // 重載資料庫快取
          AppMain.cache.reload();
          // 載入當期 d_tran 資料表
          Connection conn = AppMain.conn;
          // Each table is loaded only if it exists for the current period, so a missing table
          // leaves the previous tranRows or tranDetailRows in place.
          String period = SysUtil.currentPeriod();
          String tranTable = "d_tran_"+ period;
          String detailTable = "d_tran_detl_"+ period;
          if( DbUtil.tableExists( conn, tranTable))
            AppMain.state.tranRows = DbUtil.loadTable( conn, tranTable, AppState.tableColumns( 1));
          if( DbUtil.tableExists( conn, detailTable))
            AppMain.state.tranDetailRows = DbUtil.loadTable( conn, detailTable, AppState.tableColumns( 2));
          // 閘控
          AppMain.loadGate.lock();
          SysUtil.sleep( 20);
          AppMain.loadGate.unlock();
        }
        catch( Exception ex)
        {
          // This runs on the failure paths, so the partly set up connection is released before the
          // reconnect attempt on the next pass.
          AppMain.closeConnection( AppMain.conn);
          AppMain.conn = null;
        }
      }
      // 有連線，確認連線狀態
      else if( !SysUtil.isAlive( AppMain.conn))
      {
        AppMain.closeConnection( AppMain.conn);
        AppMain.conn = null;
      }
      // 有連線且正常
      else
      {
        SysUtil.sleep( 10);
      }
      try
      {
        Thread.sleep( 3 * 1000);
      }
      catch( Exception e) {}
    }
  }
}
