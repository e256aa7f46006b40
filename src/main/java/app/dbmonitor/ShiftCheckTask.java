/*
 * Checks in the background, about every ten seconds, for shifts that are still waiting for upload
 * or were never closed, and publishes them as pendingShifts. It uses two statements: one on the
 * main connection for the shift and shift_mark tables, and one on the detail connection for the
 * amounts and close records. Rows are pairs of a shift key and a reason, sorted by shift. After
 * each successful pass, checkDone is set. The thread ends for good when the station id starts with
 * "UUT" or "UUN" or when the state is paused.
 */
package app.dbmonitor;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.SWT;

import log.EventLog;

/**
 * 背景檢查班報上傳及關帳狀態。
 */
final class ShiftCheckTask implements Runnable
{
  ShiftCheckTask( final AppMain owner) {}

  @Override
  public final void run()
  {
    // 延後 10 秒開始
    try
    {
      Thread.sleep( 10 * 1000);
    }
    catch( Exception e) {}
    // 以下僅有在 程式結束 或 內部站代號 或 暫停 時中斷
    int lastShift = 0;
    while( AppMain.state.exitFlag == 0)
    {
      if( AppMain.state.dbHost.length() == 0)
      {
        SysUtil.sleep( 5);
        continue;
      }
      // These checks use return, not continue, so the thread stops for good and pendingShifts is
      // no longer updated.
      if( AppMain.state.stationId.startsWith("UUT"))
        return;
      if( AppMain.state.stationId.startsWith("UUN"))
        return;
      // 暫停
      if( AppMain.state.paused)
        return;
      // 站代號已知且有連線
      if( AppMain.state.stationCode.length() > 0 && AppMain.mainConnection() != null)
      {
        Statement statement = null;
        Statement detailStat = null;
        try
        {
          statement = AppMain.mainConnection().createStatement();
          detailStat = AppMain.detailConnection().createStatement();
          // 抓取班別數
          if( lastShift == 0)
          {
            // The highest valid shift number is read once and then kept. If no row matches,
            // lastShift stays 0, the query runs again on the next pass, and the per-shift loop
            // below runs zero times.
            ResultSet rs = statement.executeQuery("SELECT * FROM shift where shift>=1 and length(begin_time)=5 and length(end_time)=5 order by shift desc");
            if( rs.next())
              lastShift = rs.getInt("shift");
            rs.close();
          }
          Vector<String[]> allBadShifts = new Vector<String[]>();
          int markCount = 0;
          ResultSet rs = statement.executeQuery("SELECT count(*) from shift_mark where substr(shift,9,1)='B'");
          if( rs.next())
            markCount = rs.getInt(1);
          // When no "B" mark exists, pendingShifts is set to an empty list.
          if( markCount > 0)
          {
            // 抓取最近 10 筆待上傳
            String fromShift = SysUtil.shiftKey( -5) +"_"+ 1;
            ResultSet rs2 = statement.executeQuery("SELECT * from shift_mark where shift>='"+ fromShift +"' and length(shift)=9 and substr(shift,9,1)='B' and status='0' order by shift desc limit 10");
            while( rs2.next())
            {
              String s = rs2.getString("shift");
              // Only the first 7 characters are kept, which drops the part of the stored shift
              // after them.
              s = s.substring( 0, 7);
              allBadShifts.add( new String[] { s, "3S待上傳"});
            }
            rs2.close();
            // 檢查範圍
            String fromShiftKey = SysUtil.shiftKey( markCount >= 10? -10: -markCount);
            String toShiftKey = SysUtil.shiftKey( -1);
            int range = SysUtil.diffShifts( toShiftKey, fromShiftKey);
            int n = 0;
            while( n <= range)
            {
              String theShift = SysUtil.shiftAt( fromShiftKey, n);
              rs2 = statement.executeQuery("SELECT * from shift_mark where shift='"+ theShift +"_B'");
              if( !rs2.next())
                allBadShifts.add( new String[] { theShift, "3S尚未建立"});
              rs2.close();
              // n is increased before the checks that use continue, so those checks cannot stall
              // the loop.
              n++;
              // 查閱每個班別
              if( !AppMain.state.xdataEnabled)
                continue;
              if( !AppMain.state.shiftLockCheck)
                continue;
              for( int shiftNo=1; shiftNo<=lastShift; shiftNo++)
              {
                String theShiftA = theShift +"_"+ shiftNo;
                // 無資料
                int amountTotal = -99;
                rs2 = detailStat.executeQuery("SELECT sum(amt_total) from d_cmn where shift='"+ theShiftA +"'");
                if( rs2.next())
                  amountTotal = rs2.getInt(1);
                rs2.close();
                // 有資料
                if( amountTotal > 0)
                {
                  String warning = "";
                  rs2 = detailStat.executeQuery("SELECT * from s_shift_locker where shift='"+ theShiftA +"' and status=1");
                  if( !rs2.next())
                    warning = theShiftA +" 沒有關帳";
                  rs2.close();
                  // 有警示
                  if( warning.length() > 0)
                    allBadShifts.add( new String[] { theShiftA, warning });
                }
                // 金額為零
                else if( amountTotal == 0)
                {
                  rs2 = detailStat.executeQuery("SELECT * from s_shift_locker where shift='"+ theShiftA +"' and status=1");
                  boolean okay = rs2.next();
                  rs2.close();
                  // 沒有關帳
                  if( !okay)
                  {
                    // LOG
                    String date = SysUtil.getDateTime();
                    EventLog.log( theShiftA, date, 1, "\u7CFB\u7D71", "\u73ED\u5831\u7D50\u5E33\u5B8C\u6210");
                  }
                }
              }
            }
            // Rows are sorted on the shift key in column 0 so that both kinds of rows end up in
            // order.
            if( allBadShifts.size() > 1)
              allBadShifts = DbUtil.sortTable( allBadShifts, 0, SWT.UP, null);
          }
          AppMain.state.pendingShifts = allBadShifts;
          // 檢查完成
          AppMain.state.checkDone = true;
        }
        catch( Exception ex)
        {
          System.err.println( DbUtil.getClassName()
            +"."+ Thread.currentThread().getStackTrace()[1].getMethodName()
            +"  : "+ ex);
        }
        finally
        {
          // If createStatement failed, a statement may still be null here, and the exception that
          // causes is swallowed by this catch.
          try
          {
            statement.close();
            detailStat.close();
          }
          catch( Exception e) {}
        }
        // 每 10 秒
        try
        {
          Thread.sleep( 10 * 1000);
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
