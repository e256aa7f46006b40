-- inv_data: the stations' program versions and marks.
create table if not exists s_station (id text, soft_version text, mark text);
