/*
 * Fetches the island computer records from an HTTP service on the database host and publishes them
 * as islandRows, checking about every 1.2 seconds until exitFlag is set. It makes sure a session
 * id exists first. It fetches on the first pass and then only at the time condition or on request,
 * once stationCode is known.
 */
package app.dbmonitor;

import java.util.Vector;

/**
 * 島電腦同步作業。
 */
final class ShiftSyncTask implements Runnable
{
  ShiftSyncTask( final AppMain owner) {}

  @Override
  public final void run()
  {
    boolean firstLoadDone = false;
    while( AppMain.state.exitFlag == 0)
    {
      if( AppMain.state.dbHost.length() == 0)
      {
        SysUtil.sleep( 5);
        continue;
      }
      // 基本條件
      String now = SysUtil.getTime();
      // 連結鑰匙先
      if( AppMain.state.sessionId.length() == 0)
        AppMain.state.sessionId = SyncLoader.newSessionId();
      
      // 初次載入或到時、被要求時才取得
      if( AppMain.state.stationCode.length() > 0
      && (firstLoadDone == false
      || now.endsWith("1") || now.endsWith("2")
      || AppMain.state.syncPending
      || AppMain.state.forceFetch))
      {
        // Reached on the first pass, when getTime ends in "1" or "2", or on request. forceFetch
        // is cleared as the fetch starts, so a request made during the fetch brings another.
        AppMain.state.forceFetch = false;
        // 取得島電腦資料
        String date = SysUtil.getDateTime();
        String udp = "";
        try
        {
          // If signing fails, udp stays empty and the request is still sent.
          udp = HttpUtil.sign( "<request-key>", date, false); 
        }
        catch( Exception e) {}
        Vector<String[]> rows = new Vector<>();
        // URL 帶有加密的 GET 參數
        String url = "http://"+ AppMain.state.dbHost +":8999/client?island_udp_value="+ udp;
        int timeout = 5;
        String result = HttpUtil.fetch( url, timeout);
        // Without the marker, the old islandRows and lastFetchTime are kept. With the marker but
        // no usable payload, islandRows becomes empty.
        if( result.indexOf("===island_udp_value===") >= 0)
        {
          String[] parts = result.split("===island_udp_value===");
          // 沒有資料
          if( parts.length >= 2)
          {
            String payload = parts[1];
            // 有效資料
            if( payload.length() > 0
            && (!payload.equals("null"))
            && payload.contains("@@"))
            {
              String[] records = payload.split("@@");
              for( int i=0; i<records.length; i++)
              {
                String[] fields = records[i].split("#");
                // Only records with exactly six "#" fields are kept. For example,
                // "a#b#c#d#e#f@@x#y" gives one row.
                if( fields.length != 6)
                  continue;
                rows.addElement( fields);
              }
            }
          }
          AppMain.state.islandRows = rows;
          AppMain.state.lastFetchTime = SysUtil.getTime();
        }
        // This is set even after a failed fetch, so later fetches happen only through the time
        // condition or a request.
        firstLoadDone = true;
      }
      try
      {
        Thread.sleep( 1200);
      }
      catch( Exception e) {}
    }
  }
}
