-- salary_data: the staff's salaries.
create table if not exists salary (emp_id text, name text, amount numeric);
