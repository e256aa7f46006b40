/*
 * Polls an HTTP service on the database host for tank stock levels and writes them into the shared
 * tankStock array, by tank number, until exitFlag is set. It skips the station "UUT01" and waits
 * while paused, but unlike ShiftCheckTask it does not stop. It fetches on the first pass and
 * afterwards only when getTime ends in "17" or "18", and only once stationCode is known.
 */
package app.dbmonitor;

final class TankStockTask implements Runnable
{
  TankStockTask( final AppMain owner) {}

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
      // Unlike ShiftCheckTask, this check only makes the loop wait, so fetching starts again if
      // the station id changes.
      if( AppMain.state.stationId.equals("UUT01"))
      {
        SysUtil.sleep( 10);
        continue;
      }
      // 暫停執行
      if( AppMain.state.paused)
      {
        SysUtil.sleep( 10);
        continue;
      }
      // 基本條件
      String now = SysUtil.getTime();
      // 初次載入或到時才載入
      if( AppMain.state.stationCode.length() > 0
      && (firstLoadDone == false || now.endsWith("17") || now.endsWith("18")))
      {
        // 取得動態資料
        String date = SysUtil.getDateTime();
        String udp = "";
        try
        {
          // If signing fails, udp stays empty and the request is still sent.
          udp = HttpUtil.sign( "<request-key>", date, false); 
        }
        catch( Exception e) {}
        // URL 帶有加密的 GET 參數
        String url = "http://"+ AppMain.state.dbHost +":8999/client?tank_stock="+ udp;
        int timeout = 10; 
        String result = HttpUtil.fetch( url, timeout);
        // Without the marker, or with an empty or "null" payload or one with no "@@", no tank is
        // changed and the old values stay.
        if( result.indexOf("===tank_stock===") >= 0)
        {
          String[] parts = result.split("===tank_stock===");
          // 無資料
          if( parts.length < 2)
          {
            // 靜音
          }
          else
          {
            String payload = parts[1];
            // 有效資料
            if( !(payload.length() > 0
            && (!payload.equals("null"))
            && payload.contains("@@")
            ))
            {
              // 靜音
            }
            else
            {
              String[] records = payload.split("@@");
              for( int i=0; i<records.length; i++)
              {
                // Record i holds the liters for tank i + 1, so slot 0 is never written. For
                // example, "500@@@@300" sets tank 1 to 500 and tank 3 to 300 and leaves tank 2 as
                // it was; so does a record that is no number.
                if( records[i].length() == 0)
                  continue;
                int liter;
                try
                {
                  // The record is trimmed only for parsing, so a record of spaces is not empty but
                  // fails to parse and is skipped.
                  liter = Integer.valueOf( records[i].trim());
                }
                catch( NumberFormatException e)
                {
                  continue;
                }
                int tank = i + 1;
                // Tanks past the end of the array are ignored. For example, an array of length 10
                // accepts tanks 1 to 9, so only the first 9 records are used.
                if( tank <= 0 || tank >= AppMain.state.tankStock.length)
                  continue;
                AppMain.state.tankStock[tank] = liter;
              }
            }
          }
        }
        // This is set after any attempt, even a failed one.
        firstLoadDone = true;
        // 10 秒
        try
        {
          // This pause follows every fetch attempt, so fetches are spaced at least ten seconds
          // apart.
          Thread.sleep( 10 * 1000);
        }
        catch( Exception e) {}
      }
      try
      {
        Thread.sleep( 1200);
      }
      catch( Exception e) {}
    }
  }
}
