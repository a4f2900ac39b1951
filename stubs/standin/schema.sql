-- Schema of the Conciliate stand-in's H2 database (not Conciliate's own), created when absent.
create table if not exists account(id varchar(64) primary key, full_name varchar(200) not null, global_id varchar(200), disabled boolean default false not null);
create table if not exists user_group(id bigint primary key, uuid varchar(64) not null unique, title varchar(200) not null, permissions int default 1 not null);
create table if not exists repository(id bigint primary key, title varchar(200) not null);
create table if not exists user_privilege(fk_user varchar(64), fk_repository bigint, privilege varchar(64), primary key(fk_user, fk_repository, privilege));
create table if not exists repository_user(fk_repository bigint, fk_user varchar(64), primary key(fk_repository, fk_user));
create table if not exists repository_access_group(fk_repository bigint, fk_group bigint, primary key(fk_repository, fk_group));
create table if not exists repository_permission_group(fk_repository bigint, fk_group bigint, primary key(fk_repository, fk_group));
create table if not exists model(model_id bigint primary key, fk_repository bigint, fk_group bigint, permissions int not null);
create table if not exists symbol(id bigint primary key, fk_repository bigint, fk_group bigint, permissions int not null);
create table if not exists external_doc(id bigint primary key, fk_repository bigint, fk_group bigint, permissions int not null);
