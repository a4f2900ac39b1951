-- Sample data for the Conciliate stand-in. Permissions: 1 group writeable, 2 private to group, 0 no access control.
insert into account values ('admin', 'Ada Admin', 'ada@example.org', false), ('bob', 'Bob Berg', 'bob@example.org', false),
    ('carol', 'Carol Chen', null, false), ('dave', 'Dave Dahl', 'dave@example.org', true), ('erin', 'Erin Ek', null, false);
insert into user_group values (1, 'g-designers', 'Designers', 1), (2, 'g-engineering', 'Engineering', 2),
    (3, 'g-sales', 'Sales', 1), (4, 'g-support', 'Support', 0);
insert into repository values (1, 'Processes'), (2, 'Architecture'), (3, 'Finance');
insert into user_privilege values ('admin', 1, 'MANAGE_USERS'), ('admin', 2, 'MANAGE_USERS');
insert into repository_user values (1, 'admin'), (1, 'bob'), (2, 'admin'), (3, 'carol');
insert into repository_access_group values (1, 2), (3, 3);
insert into repository_permission_group values (1, 1), (1, 2), (2, 2);
-- in Processes, some content of Designers differs from the group's permissions
insert into model values (1, 1, 1, 1), (2, 1, 1, 2), (3, 2, 2, 2);
insert into symbol values (1, 1, 1, 1), (2, 2, 2, 2);
insert into external_doc values (1, 1, 1, 0), (2, 2, 2, 2);
