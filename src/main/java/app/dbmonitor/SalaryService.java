package app.dbmonitor;

import java.util.Vector;

/**
 * The salary rows of salary_data, read on each new connection.
 */
final class SalaryService {
    volatile Vector<String[]> rows = new Vector<>();

    void load() throws Exception {
        rows = DbUtil.query(AppMain.salaryConn, "select emp_id, name, amount from salary order by emp_id", null, null);
    }
}
