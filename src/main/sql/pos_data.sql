-- pos_data: the 3S server's settings and transactions.
create table if not exists shift (shift int, begin_time text, end_time text);
create table if not exists shift_mark (shift text, status text);
create table if not exists set_system (sys_id int, name text, value text, updated text);
create table if not exists set_island (island int, gun_no int, oil_name text, price numeric);
create table if not exists cd_data (kind text, code text, name text);
create table if not exists barcode_product (barcode text, product_no text, name text);
create table if not exists vip_set_disc (card_kind text, points int, disc numeric);
create table if not exists vip_paym_pnt_disc (paym text, disc numeric, points int);
create table if not exists vip_prod_pnt_disc (product_no text, disc numeric, points int);
create table if not exists set_islanddisc (island int, disc numeric);
create table if not exists tank_data (tank_no int, tank_name text, oil_name text, capacity int, stock int);
create table if not exists product (product_no text, name text, unit text, price numeric);
create table if not exists oil_source (code text, name text);
create table if not exists oil_change (change_no text, change_date text, tank_no int, oil_name text,
  source_code text, car_no text, driver text, liter numeric, temperature numeric, density numeric,
  price numeric, amount numeric, invoice_no text, remark text, operator text, check_liter numeric,
  diff_liter numeric, status text);
create table if not exists adj_price (adj_no text, adj_date text, adj_time text, oil_code text,
  oil_name text, old_price numeric, new_price numeric, status text);
create table if not exists island_udp (island int, gun_no int, oil_name text, liter numeric, amount numeric, status text);
create table if not exists tran (tran_no text, tran_date text, tran_time text, gun_no int, oil_name text,
  liter numeric, amount numeric, shift text);
create table if not exists tran_tmp (like tran);
create table if not exists tran_detl (shift text, tran_no text, item_no int, product text, qty numeric, amount numeric);
create table if not exists tran_detl_tmp (like tran_detl);
