/*
 * Stores and reads module settings records in the module_settings table of a Room database, one
 * row per settingId. Three statement adapters, for insert-or-replace, delete and update, are built
 * once in the constructor. Each binds an entity's fields to numbered placeholders, and the two
 * converter fields turn the JsonObject and DateTime fields into text and back. Every write runs
 * through DBUtil.performBlocking as a blocking, non-read-only operation inside a transaction.
 * getModuleSettings instead returns a Flowable that RxRoom re-runs whenever module_settings
 * changes.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.module;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.elvivik.socialcloud.sdk.entity.core.module.ModuleSettingsEntity;
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Flowable;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.joda.time.DateTime;

@SuppressWarnings({"unchecked", "deprecation", "KotlinInternal", "KotlinInternalInJava",
        "cast", "ClassName", "LocalVariableName", "RedundantSuppression"})
public final class ModuleSettingsDao_Impl extends ModuleSettingsDao {
    // Database handle used by every write and by the observable query; the adapters receive
    // connections from it and never hold their own.
    private final RoomDatabase __db;

    // Built once in the constructor and reused for every single-entity and list insert.
    private final EntityInsertAdapter<ModuleSettingsEntity> __insertAdapterOfModuleSettingsEntity;

    // Shared by writes and reads: modules and catalog are stored as text and rebuilt into
    // JsonObject when a row is read.
    private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

    // Turns createdAt, updatedAt and expiresAt into text for storage and parses that text back
    // when reading.
    private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

    private final EntityDeleteOrUpdateAdapter<ModuleSettingsEntity> __deleteAdapterOfModuleSettingsEntity;

    private final EntityDeleteOrUpdateAdapter<ModuleSettingsEntity> __updateAdapterOfModuleSettingsEntity;

    // Each adapter's bind method must fill placeholders in exactly the column order of its own
    // SQL. Reordering either side would store values in the wrong columns without raising an
    // error.
    public ModuleSettingsDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfModuleSettingsEntity = new EntityInsertAdapter<ModuleSettingsEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // OR REPLACE makes a conflicting row get replaced rather than failing the insert.
                // Placeholders 1 to 7 follow the column list, and bind below fills them in that
                // order.
                return "INSERT OR REPLACE INTO `module_settings` (`settingId`,`enforcement`,`modules`,`catalog`,`createdAt`,`updatedAt`,`expiresAt`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    @NonNull final ModuleSettingsEntity entity) {
                // Every nullable field is checked first so that a missing value is stored as SQL
                // NULL instead of being passed to bindText.
                if (entity.getSettingId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getSettingId());
                }
                if (entity.getEnforcement() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getEnforcement());
                }
                // The converter's output, not the JsonObject itself, decides the column value: a
                // null result from jsonObjectToString stores NULL.
                final String _tmp = __jsonObjectTypeConverter.jsonObjectToString(entity.getModules());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, _tmp);
                }
                final String _tmp_1 = __jsonObjectTypeConverter.jsonObjectToString(entity.getCatalog());
                if (_tmp_1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, _tmp_1);
                }
                // The three timestamps are stored as converter-produced text, so their ordering in
                // SQL depends on that text format.
                final String _tmp_2 = __dateTimeTypeConverter.dateTimeToString(entity.getCreatedAt());
                if (_tmp_2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, _tmp_2);
                }
                final String _tmp_3 = __dateTimeTypeConverter.dateTimeToString(entity.getUpdatedAt());
                if (_tmp_3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, _tmp_3);
                }
                final String _tmp_4 = __dateTimeTypeConverter.dateTimeToString(entity.getExpiresAt());
                if (_tmp_4 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, _tmp_4);
                }
            }
        };
        this.__deleteAdapterOfModuleSettingsEntity = new EntityDeleteOrUpdateAdapter<ModuleSettingsEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // Only settingId identifies the row to delete, so every other field of the passed
                // entity is ignored.
                return "DELETE FROM `module_settings` WHERE `settingId` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    @NonNull final ModuleSettingsEntity entity) {
                // A null settingId binds NULL, and `= NULL` matches no row in SQL, so such an
                // entity deletes nothing.
                if (entity.getSettingId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getSettingId());
                }
            }
        };
        this.__updateAdapterOfModuleSettingsEntity = new EntityDeleteOrUpdateAdapter<ModuleSettingsEntity>() {
            @Override
            @NonNull
            protected String createQuery() {
                // OR ABORT makes a constraint conflict abort the statement and report an error.
                // There are 8 placeholders: seven SET values, then the settingId used in WHERE.
                return "UPDATE OR ABORT `module_settings` SET `settingId` = ?,`enforcement` = ?,`modules` = ?,`catalog` = ?,`createdAt` = ?,`updatedAt` = ?,`expiresAt` = ? WHERE `settingId` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    @NonNull final ModuleSettingsEntity entity) {
                if (entity.getSettingId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getSettingId());
                }
                if (entity.getEnforcement() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getEnforcement());
                }
                final String _tmp = __jsonObjectTypeConverter.jsonObjectToString(entity.getModules());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, _tmp);
                }
                final String _tmp_1 = __jsonObjectTypeConverter.jsonObjectToString(entity.getCatalog());
                if (_tmp_1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, _tmp_1);
                }
                final String _tmp_2 = __dateTimeTypeConverter.dateTimeToString(entity.getCreatedAt());
                if (_tmp_2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, _tmp_2);
                }
                final String _tmp_3 = __dateTimeTypeConverter.dateTimeToString(entity.getUpdatedAt());
                if (_tmp_3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, _tmp_3);
                }
                final String _tmp_4 = __dateTimeTypeConverter.dateTimeToString(entity.getExpiresAt());
                if (_tmp_4 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, _tmp_4);
                }
                // Placeholder 8 repeats the entity's own settingId, so an update only touches the
                // row with that id and rewrites its key to the same value. If no such row exists,
                // nothing changes.
                if (entity.getSettingId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, entity.getSettingId());
                }
            }
        };
    }

    @Override
    public void insertImpl(final ModuleSettingsEntity object) {
        // The null check throws before any database work starts, so a null argument never opens a
        // transaction.
        if (object == null) {
            throw new NullPointerException();
        }
        // Arguments false and true mean a writable connection inside a transaction. The call
        // blocks the calling thread until the insert completes.
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            __insertAdapterOfModuleSettingsEntity.insert(_connection, object);
            return null;
        });
    }

    @Override
    public void insertImpl(final List<? extends ModuleSettingsEntity> objects) {
        if (objects == null) {
            throw new NullPointerException();
        }
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // The whole list is inserted within this one transaction rather than one transaction
            // per element.
            __insertAdapterOfModuleSettingsEntity.insert(_connection, objects);
            return null;
        });
    }

    @Override
    public void delete(final ModuleSettingsEntity object) {
        if (object == null) {
            throw new NullPointerException();
        }
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // handle binds the entity to the DELETE statement and runs it once.
            __deleteAdapterOfModuleSettingsEntity.handle(_connection, object);
            return null;
        });
    }

    @Override
    public void delete(final List<? extends ModuleSettingsEntity> objects) {
        if (objects == null) {
            throw new NullPointerException();
        }
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // handleMultiple runs the bound DELETE once for each element, all inside this single
            // transaction.
            __deleteAdapterOfModuleSettingsEntity.handleMultiple(_connection, objects);
            return null;
        });
    }

    @Override
    public void updateImpl(final ModuleSettingsEntity object) {
        if (object == null) {
            throw new NullPointerException();
        }
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // handle runs the UPDATE once for this entity, inside a write transaction, on the row
            // matching its settingId.
            __updateAdapterOfModuleSettingsEntity.handle(_connection, object);
            return null;
        });
    }

    @Override
    public void insert(final ModuleSettingsEntity object) {
        // Unlike insertImpl, this has no null check here. It runs the inherited insert inside a
        // blocking write transaction, and Unit.INSTANCE is returned because the block must yield a
        // value.
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            super.insert(object);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void insert(final List<? extends ModuleSettingsEntity> objects) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // The inherited list insert runs inside one enclosing transaction, so any database
            // writes it makes share that transaction.
            super.insert(objects);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void update(final ModuleSettingsEntity object) {
        // Same wrapping as insert: the inherited update runs inside a blocking write transaction
        // opened here.
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            super.update(object);
            return Unit.INSTANCE;
        });
    }

    @Override
    public Flowable<ModuleSettingsEntity> getModuleSettings(final String settingId) {
        // `select *` returns every column, so the indexes below are looked up by name rather than
        // assumed from column position.
        final String _sql = "select * from module_settings where settingId = ?";
        // The block runs each time the module_settings table is invalidated, not only once. The
        // false argument means the query itself is not wrapped in a transaction.
        return RxRoom.createFlowable(__db, false, new String[] {"module_settings"}, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // A null settingId binds NULL, which `settingId = ?` never matches, so the result
                // is null.
                if (settingId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, settingId);
                }
                // getColumnIndexOrThrow throws if a named column is missing from the result, which
                // guards against a schema that no longer matches this mapping.
                final int _columnIndexOfSettingId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settingId");
                final int _columnIndexOfEnforcement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enforcement");
                final int _columnIndexOfModules = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modules");
                final int _columnIndexOfCatalog = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "catalog");
                final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
                final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
                final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
                final ModuleSettingsEntity _result;
                // Only the first row is read: step() returning false means no matching row, and
                // the result becomes null.
                if (_stmt.step()) {
                    final String _tmpSettingId;
                    if (_stmt.isNull(_columnIndexOfSettingId)) {
                        _tmpSettingId = null;
                    } else {
                        _tmpSettingId = _stmt.getText(_columnIndexOfSettingId);
                    }
                    final String _tmpEnforcement;
                    if (_stmt.isNull(_columnIndexOfEnforcement)) {
                        _tmpEnforcement = null;
                    } else {
                        _tmpEnforcement = _stmt.getText(_columnIndexOfEnforcement);
                    }
                    final JsonObject _tmpModules;
                    final String _tmp;
                    if (_stmt.isNull(_columnIndexOfModules)) {
                        _tmp = null;
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfModules);
                    }
                    // Null column text is still passed to the converter, so the field's value for
                    // a NULL column is whatever stringToJsonObject returns for null.
                    _tmpModules = __jsonObjectTypeConverter.stringToJsonObject(_tmp);
                    final JsonObject _tmpCatalog;
                    final String _tmp_1;
                    if (_stmt.isNull(_columnIndexOfCatalog)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfCatalog);
                    }
                    _tmpCatalog = __jsonObjectTypeConverter.stringToJsonObject(_tmp_1);
                    // The constructor takes only the first four columns. The three timestamps are
                    // assigned afterwards through setters, so creation must happen before those
                    // setter calls.
                    _result = new ModuleSettingsEntity(_tmpSettingId,_tmpEnforcement,_tmpModules,_tmpCatalog);
                    final DateTime _tmpCreatedAt;
                    final String _tmp_2;
                    if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfCreatedAt);
                    }
                    // Same null rule as the JSON fields: a NULL column is passed as null to
                    // stringToDateTime, and its result is set unchanged.
                    _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_2);
                    _result.setCreatedAt(_tmpCreatedAt);
                    final DateTime _tmpUpdatedAt;
                    final String _tmp_3;
                    if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _stmt.getText(_columnIndexOfUpdatedAt);
                    }
                    _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_3);
                    _result.setUpdatedAt(_tmpUpdatedAt);
                    final DateTime _tmpExpiresAt;
                    final String _tmp_4;
                    if (_stmt.isNull(_columnIndexOfExpiresAt)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfExpiresAt);
                    }
                    _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_4);
                    _result.setExpiresAt(_tmpExpiresAt);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                // The statement is closed in finally so that it is released even when column
                // lookup or conversion throws.
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteAll() {
        // Removes every row in module_settings in one statement, inside a blocking write
        // transaction.
        final String _sql = "DELETE from module_settings";
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // One step executes the DELETE; it returns no rows, so the result is ignored.
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Empty, because both converters are created directly as fields above rather than supplied
        // to the database from outside.
        return Collections.emptyList();
    }
}
