-- assist_data: the assist system's settings, station lists, users, shift checks and bank data.
create table if not exists s_setting (xdata_enabled boolean, shift_lock_check boolean, paused boolean);
create table if not exists s_station_group (kind text, station_id text);
create table if not exists s_user (user_id text primary key, password text);
create table if not exists shift (shift int, begin_time text, end_time text);
create table if not exists set_island (island int, gun_no int, oil_name text);
create table if not exists tank_data (tank_no int, tank_name text, oil_name text, capacity int);
create table if not exists gun_total (shift text, gun_no int, liter numeric, amount numeric);
create table if not exists d_cmn (shift text, amt_total numeric);
create table if not exists s_shift_locker (shift text, status int);
create table if not exists d_snp (shift text primary key, amt_total numeric);
create table if not exists d_bank_tx (bank text, amount numeric);
create table if not exists d_bank_balance (bank text primary key, balance numeric);
create table if not exists elin_cpc_station (code text, name text, address text, server_ip text);
create table if not exists ns_cpc_station (code text, area text, name text, address text, server_ip text);
create table if not exists feng_cpc_station (code text, name text, address text, server_ip text);
create table if not exists us_cpc_station (code text, name text, address text, server_ip text);

-- each bank's balance: the sum of its transactions
create or replace function calc_d_bank_balance() returns void language sql as $$
  delete from d_bank_balance;
  insert into d_bank_balance select bank, sum(amount) from d_bank_tx group by bank;
$$;

-- each shift's total amount
create or replace function snp_calc() returns void language sql as $$
  delete from d_snp;
  insert into d_snp select shift, sum(amt_total) from d_cmn group by shift;
$$;
