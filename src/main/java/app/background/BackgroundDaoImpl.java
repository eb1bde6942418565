/*
 * Implements the background DAO by hand over a Room database. It maps BackgroundItem to the
 * Background table and BackgroundGroup to the BackgroundGroup table. Writes go through two
 * insertion adapters built once in the constructor and run inside a transaction, so a list is
 * stored all or nothing. Reads return LiveData from the invalidation tracker, which reruns the
 * query callable whenever its table changes while observed. Each callable owns a pooled query
 * statement that it frees only when it is garbage collected.
 */
package app.background;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.editor.background.BackgroundGroup;
import app.editor.background.BackgroundItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BackgroundDaoImpl implements BackgroundDao {
    // Shared by both adapters, both transactions and both query callables, so every read and write
    // goes through this one database.
    private final RoomDatabase database;

    // Compiled once and reused for every insertBackgrounds call instead of building the statement
    // per insert.
    private final EntityInsertionAdapter<BackgroundItem> backgroundInsertionAdapter;

    private final EntityInsertionAdapter<BackgroundGroup> groupInsertionAdapter;

    public BackgroundDaoImpl(RoomDatabase database) {
        this.database = database;
        this.backgroundInsertionAdapter = new EntityInsertionAdapter<BackgroundItem>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means an item whose _id matches an existing row, including an
                // id of 0, overwrites that row instead of failing on the primary key.
                return "INSERT OR REPLACE INTO `Background` (`_id`,`name`,`icon`,`highRes`,`groupName`,`type`,`localPath`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(
                    SupportSQLiteStatement stmt,
                    BackgroundItem value) {
                // Placeholders are 1-based and follow the column list in the query, so position 1
                // is _id and position 7 is localPath. Each nullable string is checked so that a
                // missing value is stored as SQL NULL.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIcon());
                }
                if (value.getHighRes() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getHighRes());
                }
                if (value.getGroupName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getGroupName());
                }
                if (value.getType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getType());
                }
                // The localPath column is filled from getPhotoPath, and getBackgrounds reads it
                // back as the last BackgroundItem constructor argument.
                if (value.getPhotoPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPhotoPath());
                }
            }
        };
        this.groupInsertionAdapter = new EntityInsertionAdapter<BackgroundGroup>(database) {
            @Override
            public String createQuery() {
                // Same replace rule as for items: a group with an existing _id overwrites that
                // row.
                return "INSERT OR REPLACE INTO `BackgroundGroup` (`_id`,`name`,`icon`) VALUES (?,?,?)";
            }

            @Override
            public void bind(
                    SupportSQLiteStatement stmt,
                    BackgroundGroup value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIcon());
                }
            }
        };
    }

    // Every mapped column is an int or a String, which SQLite stores directly, so no type
    // converters are needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public LiveData<List<BackgroundGroup>> getBackgroundGroups() {
        final String sql = "SELECT * FROM BackgroundGroup";
        // The second argument of acquire is the number of bind arguments, and this query has none.
        // The statement comes from a shared pool and goes back only in finalize below.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        // Watching the BackgroundGroup table means each insertBackgroundGroups call pushes a fresh
        // list to active observers. The false flag marks the query as running outside a
        // transaction.
        return database.getInvalidationTracker().createLiveData(new String[] {"BackgroundGroup"}, false, new Callable<List<BackgroundGroup>>() {
            @Override
            public List<BackgroundGroup> call() {
                // No cursor copy and no cancellation signal are used. The cursor is closed in
                // finally even when a column lookup throws.
                final Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    // Indexes are looked up once by name, so the column order of SELECT * does not
                    // matter. A missing column throws before any row is read.
                    final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
                    // Sized to the row count. An empty table yields an empty list, not null.
                    final List<BackgroundGroup> result = new ArrayList<BackgroundGroup>(cursor.getCount());
                    while(cursor.moveToNext()) {
                        final BackgroundGroup item;
                        final int _tmpId;
                        _tmpId = cursor.getInt(cursorIndexOfId);
                        final String _tmpName;
                        if (cursor.isNull(cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = cursor.getString(cursorIndexOfName);
                        }
                        final String _tmpIcon;
                        if (cursor.isNull(cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = cursor.getString(cursorIndexOfIcon);
                        }
                        item = new BackgroundGroup(_tmpId,_tmpName,_tmpIcon);
                        result.add(item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            // Ties the pooled statement's release to the callable's lifetime, because the LiveData
            // may call it many times.
            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public void insertBackgrounds(List<BackgroundItem> backgrounds) {
        // The finally call runs on every path; setTransactionSuccessful is reached only when the
        // whole list was inserted without throwing.
        database.assertNotSuspendingTransaction();
        // Room's beginTransaction also rejects main-thread calls unless the database was built to
        // allow them, so callers must run this off the main thread.
        database.beginTransaction();
        try {
            // All rows go through the same compiled statement. If any row throws, the transaction
            // ends without success and none of the list is kept.
            backgroundInsertionAdapter.insert(backgrounds);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<BackgroundItem>> getBackgrounds(String groupName) {
        final String sql = "SELECT * FROM Background WHERE groupName = ?";
        // One bind argument, for the groupName placeholder.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int argIndex = 1;
        // A null groupName binds NULL, and because NULL equals nothing in SQL, the query then
        // returns an empty list.
        if (groupName == null) {
            statement.bindNull(argIndex);
        } else {
            // The argument is bound once here, so every rerun after a table change filters by the
            // same group.
            statement.bindString(argIndex, groupName);
        }
        // Only the Background table is watched, so changes to BackgroundGroup do not rerun this
        // query.
        return database.getInvalidationTracker().createLiveData(new String[] {"Background"}, false, new Callable<List<BackgroundItem>>() {
            @Override
            public List<BackgroundItem> call() {
                final Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
                    final int cursorIndexOfHighRes = CursorUtil.getColumnIndexOrThrow(cursor, "highRes");
                    final int cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                    final int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    final int cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    // Follows the same mapping scheme as getBackgroundGroups, with seven columns
                    // per row.
                    final List<BackgroundItem> result = new ArrayList<BackgroundItem>(cursor.getCount());
                    while(cursor.moveToNext()) {
                        final BackgroundItem item;
                        final int _tmpId;
                        _tmpId = cursor.getInt(cursorIndexOfId);
                        final String _tmpName;
                        if (cursor.isNull(cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = cursor.getString(cursorIndexOfName);
                        }
                        final String _tmpIcon;
                        if (cursor.isNull(cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = cursor.getString(cursorIndexOfIcon);
                        }
                        final String _tmpHighRes;
                        if (cursor.isNull(cursorIndexOfHighRes)) {
                            _tmpHighRes = null;
                        } else {
                            _tmpHighRes = cursor.getString(cursorIndexOfHighRes);
                        }
                        final String _tmpGroupName;
                        if (cursor.isNull(cursorIndexOfGroupName)) {
                            _tmpGroupName = null;
                        } else {
                            _tmpGroupName = cursor.getString(cursorIndexOfGroupName);
                        }
                        final String _tmpType;
                        if (cursor.isNull(cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = cursor.getString(cursorIndexOfType);
                        }
                        final String _tmpLocalPath;
                        if (cursor.isNull(cursorIndexOfLocalPath)) {
                            _tmpLocalPath = null;
                        } else {
                            _tmpLocalPath = cursor.getString(cursorIndexOfLocalPath);
                        }
                        // The argument order must match the BackgroundItem constructor, with
                        // localPath last.
                        item = new BackgroundItem(_tmpId,_tmpName,_tmpIcon,_tmpHighRes,_tmpGroupName,_tmpType,_tmpLocalPath);
                        result.add(item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public void insertBackgroundGroups(List<BackgroundGroup> groups) {
        // As in insertBackgrounds, setTransactionSuccessful is reached only when every group was
        // inserted.
        database.assertNotSuspendingTransaction();
        // The same all-or-nothing rule as insertBackgrounds, using the group adapter.
        database.beginTransaction();
        try {
            groupInsertionAdapter.insert(groups);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
