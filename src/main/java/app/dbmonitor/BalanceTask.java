/*
 * Runs the balance and snp calculations in the database whenever another part of the program sets
 * the matching pending flag, looping until exitFlag is set. It waits while no database host is
 * configured and does nothing while stationCode is empty.
 */
package app.dbmonitor;

final class BalanceTask implements Runnable
{
  BalanceTask( final AppMain owner) {}

  @Override
  public final void run()
  {
    while( AppMain.state.exitFlag == 0)
    {
      if( AppMain.state.dbHost.length() == 0)
      {
        SysUtil.sleep( 5);
        continue;
      }
      if( AppMain.state.stationCode.length() > 0)
      {
        // At most one job runs per pass and the bank balance always goes first, so if both flags
        // are set, snp_calc waits for a later pass. Each flag is cleared before its call, so a
        // request raised during the call is kept.
        if( AppMain.state.bankBalancePending)
        {
          AppMain.state.bankBalancePending = false;
          DbUtil.callFunction( "calc_d_bank_balance", "@@");
        }
        else if( AppMain.state.snpCalcPending)
        {
          AppMain.state.snpCalcPending = false;
          DbUtil.callFunction( "snp_calc", "@@");
        }
      }
      SysUtil.sleep( 2);
    }
  }
}
