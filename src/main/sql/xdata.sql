-- xdata: the stations' stnid.
create table if not exists s_station (station_id text, station_stnid text, station_stnid_new text);
