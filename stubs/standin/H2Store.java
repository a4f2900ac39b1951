// Stand-in for Conciliate's server (not Conciliate's code): the store, server, users, groups and repositories
// that the plug-in calls, kept in an H2 database whose schema (schema.sql beside this file) is created when absent.
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;

import se.conciliate.extensions.store.MTAccessGroup;
import se.conciliate.extensions.store.MTGroup;
import se.conciliate.extensions.store.MTPermissionGroup;
import se.conciliate.extensions.store.MTPermissions;
import se.conciliate.extensions.store.MTRepository;
import se.conciliate.extensions.store.MTServer;
import se.conciliate.extensions.store.MTStore;
import se.conciliate.extensions.store.MTUser;
import se.conciliate.mt.ui.laf.HiDpiIcon;

public class H2Store implements MTStore, MTServer {
    private final Connection connection;
    private final String currentUserId;

    public H2Store(String url, String currentUserId) throws SQLException {
        this.connection = DriverManager.getConnection(url);
        this.currentUserId = currentUserId;
        runUnsafeSQL("runscript from 'classpath:/standin/schema.sql'");
    }

    @Override
    public MTServer getServer() {
        return this;
    }

    @Override
    public MTUser getCurrentUser() {
        return load(User::new, "select * from account where id = ?", currentUserId).get(0);
    }

    /** For a query: the column labels, then each row's values as JDBC returns them. For an update: nothing. */
    @Override
    public List<List> runUnsafeSQL(String sql) {
        return execute(sql, true);
    }

    private synchronized List<List> execute(String sql, boolean labels, Object... args) {
        try(PreparedStatement statement = connection.prepareStatement(sql)) {
            for(int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            List<List> rows = new ArrayList<>();
            if(statement.execute()) {
                ResultSet result = statement.getResultSet();
                int columns = result.getMetaData().getColumnCount();
                if(labels) {
                    List<Object> names = new ArrayList<>();
                    for(int i = 1; i <= columns; i++) {
                        names.add(result.getMetaData().getColumnLabel(i));
                    }
                    rows.add(names);
                }
                while(result.next()) {
                    List<Object> row = new ArrayList<>();
                    for(int i = 1; i <= columns; i++) {
                        row.add(result.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch(SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private <T> List<T> load(Function<List, T> make, String sql, Object... args) {
        return execute(sql, false, args).stream().map(make).collect(Collectors.toList());
    }

    @Override
    public List<MTUser> findUsers(boolean includeDisabled) {
        return load(User::new, "select * from account where ? or not disabled", includeDisabled);
    }

    @Override
    public List<MTGroup> findGroups() {
        return load(Group::new, "select * from user_group");
    }

    @Override
    public List<MTRepository> findRepositories() {
        return load(Repository::new, "select * from repository");
    }

    private class User implements MTUser {
        private final String id;
        private final String fullName;
        private final String globalId;

        private User(List row) {
            id = (String) row.get(0);
            fullName = (String) row.get(1);
            globalId = (String) row.get(2);
        }

        @Override
        public String getUserId() {
            return id;
        }

        @Override
        public String getFullName() {
            return fullName;
        }

        @Override
        public Optional<String> getGlobalID() {
            return Optional.ofNullable(globalId);
        }

        @Override
        public Icon getAvatar24() {
            return new HiDpiIcon(null);
        }

        @Override
        public boolean hasPrivileges(MTRepository repository, RepositoryPrivilege privilege) {
            return !execute("select 1 from user_privilege where fk_user = ? and fk_repository = ? and privilege = ?",
                            false, id, repository.getID(), privilege.name()).isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof User && ((User) o).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /** Every group is at once an access group and a permission group, as the plug-in casts it to either. */
    private class Group implements MTAccessGroup, MTPermissionGroup {
        private final long id;
        private final String uuid;
        private final String title;
        private MTPermissions permissions;

        private Group(List row) {
            id = (Long) row.get(0);
            uuid = (String) row.get(1);
            title = (String) row.get(2);
            permissions = new MTPermissions((Integer) row.get(3));
        }

        @Override
        public long getID() {
            return id;
        }

        @Override
        public String getUUID() {
            return uuid;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public MTPermissions getPermissions() {
            return permissions;
        }

        @Override
        public void setPermissions(MTPermissions permissions) {
            this.permissions = permissions;
        }

        @Override
        public void save() {
            execute("update user_group set permissions = ? where id = ?", false, permissions.getValue(), id);
        }

        @Override
        public void updateContentPermissions() {
            for(String table : List.of("model", "symbol", "external_doc")) {
                execute("update " + table + " set permissions = ? where fk_group = ?", false, permissions.getValue(), id);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Group && ((Group) o).id == id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }
    }

    private class Repository implements MTRepository {
        private final long id;
        private final String title;

        private Repository(List row) {
            id = (Long) row.get(0);
            title = (String) row.get(1);
        }

        @Override
        public long getID() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public List<MTUser> findUsers() {
            return load(User::new, "select a.* from account a join repository_user r on r.fk_user = a.id where r.fk_repository = ?", id);
        }

        @Override
        public List<MTAccessGroup> findAccessGroups() {
            return load(Group::new, "select g.* from user_group g join repository_access_group r on r.fk_group = g.id where r.fk_repository = ?", id);
        }

        @Override
        public List<MTPermissionGroup> findPermissionGroups() {
            return load(Group::new, "select g.* from user_group g join repository_permission_group r on r.fk_group = g.id where r.fk_repository = ?", id);
        }

        @Override
        public void addUser(MTUser user) {
            execute("merge into repository_user values(?, ?)", false, id, user.getUserId());
        }

        @Override
        public void addAccessGroup(MTGroup group) {
            execute("merge into repository_access_group values(?, ?)", false, id, group.getID());
        }

        @Override
        public void addPermissionGroup(MTGroup group) {
            execute("merge into repository_permission_group values(?, ?)", false, id, group.getID());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Repository && ((Repository) o).id == id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }
    }
}
