-- formosa_data: the Formosa system of a server site.
create table if not exists OilGunSt (IslandNo int, GunNo int, OilName text);
create table if not exists TankData (TankNo int, TankName text, OilName text);
create table if not exists OilGunAc (ShiftNo text, GunNo int, Liter numeric, Amount numeric);
create table if not exists ProdSets (ProdNo text, ProdName text, Price numeric);
create table if not exists SubsRecv (RecvDate text, ProdNo text, Qty numeric, Amount numeric);
create table if not exists TankRecv (RecvDate text, TankNo int, Liter numeric, Amount numeric);
create table if not exists Customer (CustNo text, CustName text, Phone text);
create table if not exists CarDatas (CarNo text, CustNo text);
create table if not exists CustProdDisc (CustNo text, ProdNo text, Disc numeric);
create table if not exists TradeDat (TradeNo text, TradeDate text, CustNo text, Amount numeric);
