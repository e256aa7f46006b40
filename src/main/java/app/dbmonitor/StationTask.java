/*
 * Looks up the stnid and new stnid for the current station id in the xdata database, and stores
 * them in the shared state. After a ten-second start delay, it loops until exitFlag is set. It
 * waits while xdata is disabled, the station id is empty, or stnid is already known. Each attempt
 * opens and closes its own connection.
 */
package app.dbmonitor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 向 xdata 取得站代號對應的 stnid。
 */
final class StationTask implements Runnable
{
  StationTask( final AppMain owner) {}

  @Override
  public final void run()
  {
    // 延後 10 秒開始
    try
    {
      Thread.sleep( 10 * 1000);
    }
    catch( Exception e) {}
    // 以下僅有在 程式結束 時中斷
    while( AppMain.state.exitFlag == 0)
    {
      // 站代號未知
      String stationId = AppMain.state.stationId;
      if( !AppMain.state.xdataEnabled || stationId.length() == 0)
      {
        SysUtil.sleep( 5);
        continue;
      }
      // 已連線取得資料
      if( AppMain.state.stnid.length() > 0)
      {
        SysUtil.sleep( 5);
        continue;
      }
      // 向 xdata 重新取得 stnid !!
      Connection connection = null;
      String cfgHost = AppMain.state.dbHost;
      Statement statement = null;
      try
      {
        String url = "jdbc:postgresql://"+ cfgHost +":5432/xdata";
        connection = DriverManager.getConnection( url, "postgres", AppMain.password);
        statement = connection.createStatement();
        // 取得 stid
        ResultSet rs = statement.executeQuery("SELECT * FROM s_station where station_id='"+ stationId +"'");
        // When the station has no row, stnid stays empty and the lookup is tried again after five
        // seconds.
        if( rs.next())
        {
          String stnid = rs.getString("station_stnid");
          String stnidNew = rs.getString("station_stnid_new");
          AppMain.state.stnid = stnid;
          AppMain.state.stnidNew = stnidNew;
        }
        rs.close();
      }
      catch( Exception ex)
      {
        System.err.println( ex);
      }
      finally
      {
        // Both objects are closed after every attempt. A close that fails, including one on an
        // object that is still null, is ignored.
        try
        {
          statement.close();
          connection.close();
        }
        catch( Exception e) {}
      }
      try
      {
        Thread.sleep( 5 * 1000);
      }
      catch( Exception e) {}
    }
  }
}
