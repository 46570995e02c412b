/*
 * Maps ChannelMembershipEntity objects to and from rows of the channel_membership table for the
 * abstract EkoChannelMembershipDao it extends. The constructor builds three statement adapters
 * once. One inserts or replaces a row. The other two delete or update the rows matched by the
 * channelId and userId pair. Hand-bound UPDATE and DELETE statements cover the remaining writes,
 * and DBUtil.performBlocking runs each write in a write transaction. One-shot reads run read-only
 * outside a transaction and copy every column into a new entity, using the shared converter fields
 * for roles, permissions and the three timestamps. The three observable reads wrap the same
 * mapping in RxRoom.createFlowable, so the query runs again whenever a table it watches changes.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions;
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles;
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoPermissionsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoRolesTypeConverter;
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.joda.time.DateTime;

/**
 * Every write method blocks the calling thread until its transaction ends, and every read method
 * blocks as well except the three that return a Flowable, which run their query only when
 * subscribed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EkoChannelMembershipDao_Impl extends EkoChannelMembershipDao {
  // The database that every statement runs against; each method borrows a connection from it
  // through DBUtil or RxRoom for the length of one block instead of keeping one.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by both insertImpl overloads; its column list and
  // bind positions must stay in step, or values land in the wrong columns.
  private final EntityInsertAdapter<ChannelMembershipEntity> __insertAdapterOfChannelMembershipEntity;

  // Converter instances belong to this DAO and are shared by the write adapters and all read
  // paths, so the text a column holds is always produced and parsed by the same converter classes.
  private final EkoRolesTypeConverter __ekoRolesTypeConverter = new EkoRolesTypeConverter();

  private final EkoPermissionsTypeConverter __ekoPermissionsTypeConverter = new EkoPermissionsTypeConverter();

  // One instance serves createdAt, updatedAt and expiresAt as well as the now argument of
  // getLatestChannelMembershipImpl, so stored timestamps and the value compared against them share
  // one text form.
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  // Removes every row whose channelId and userId equal the entity's; the entity's id plays no part
  // in choosing the rows.
  private final EntityDeleteOrUpdateAdapter<ChannelMembershipEntity> __deleteAdapterOfChannelMembershipEntity;

  // Rewrites all thirteen columns of the rows matched by the entity's channelId and userId;
  // because the same pair is both set and matched, an update can never move a membership to
  // another channel or user.
  private final EntityDeleteOrUpdateAdapter<ChannelMembershipEntity> __updateAdapterOfChannelMembershipEntity;

  // Only stores the database and builds the adapters; no statement is prepared or run until one of
  // the DAO methods is called.
  public EkoChannelMembershipDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfChannelMembershipEntity = new EntityInsertAdapter<ChannelMembershipEntity>() {
      // OR REPLACE means that a new row clashing with an existing one on a uniqueness constraint
      // of the table replaces it instead of failing, so the insert methods behave as an upsert.
      @Override
      @NonNull
      protected String createQuery() {
        // Thirteen columns with one placeholder each; the bind method below fills them strictly by
        // position, 1 for id up to 13 for expiresAt.
        return "INSERT OR REPLACE INTO `channel_membership` (`id`,`channelId`,`userId`,`readToSegment`,`lastMentionedSegment`,`membership`,`isMuted`,`isBanned`,`roles`,`permissions`,`createdAt`,`updatedAt`,`expiresAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 13 follow the column list of createQuery exactly; changing the order on one
      // side without the other would silently write values into the wrong columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ChannelMembershipEntity entity) {
        // Nullable text fields bind SQL NULL rather than an empty string, so the readers get null
        // back for them through the isNull checks.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getChannelId());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getUserId());
        }
        // Segments are bound as long values with no null branch, so a written row always carries a
        // number here, which the readers narrow back to int.
        statement.bindLong(4, entity.getReadToSegment());
        statement.bindLong(5, entity.getLastMentionedSegment());
        if (entity.getMembership() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getMembership());
        }
        // Booleans are stored as 1 or 0; every reader turns any non-zero value back into true and
        // zero into false.
        final int _tmp = entity.isMuted() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.isBanned() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        // The converter produces the stored text; when it returns null the column gets SQL NULL,
        // and readers hand that null straight back to the matching string-to-object converter.
        final String _tmp_2 = __ekoRolesTypeConverter.ekoRolesToString(entity.getRoles());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _tmp_2);
        }
        final String _tmp_3 = __ekoPermissionsTypeConverter.ekoPermissionsToString(entity.getPermissions());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _tmp_3);
        }
        // Each timestamp is stored as the text that dateTimeToString returns, or as NULL when it
        // returns null; this text is what getLatestChannelMembershipImpl later compares and sorts
        // on.
        final String _tmp_4 = __dateTimeTypeConverter.dateTimeToString(entity.getCreatedAt());
        if (_tmp_4 == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, _tmp_4);
        }
        final String _tmp_5 = __dateTimeTypeConverter.dateTimeToString(entity.getUpdatedAt());
        if (_tmp_5 == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, _tmp_5);
        }
        final String _tmp_6 = __dateTimeTypeConverter.dateTimeToString(entity.getExpiresAt());
        if (_tmp_6 == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, _tmp_6);
        }
      }
    };
    this.__deleteAdapterOfChannelMembershipEntity = new EntityDeleteOrUpdateAdapter<ChannelMembershipEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The two placeholders are filled by the bind method below from the entity's channelId and
        // userId, in that order.
        return "DELETE FROM `channel_membership` WHERE `channelId` = ? AND `userId` = ?";
      }

      // Only the two key columns are bound. If either getter returns null, the WHERE clause
      // compares with NULL, which is never true in SQL, so no row is deleted.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ChannelMembershipEntity entity) {
        if (entity.getChannelId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getChannelId());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getUserId());
        }
      }
    };
    this.__updateAdapterOfChannelMembershipEntity = new EntityDeleteOrUpdateAdapter<ChannelMembershipEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation cancel this statement with an error instead of
        // replacing rows; an entity whose pair has no row changes nothing and raises no error.
        return "UPDATE OR ABORT `channel_membership` SET `id` = ?,`channelId` = ?,`userId` = ?,`readToSegment` = ?,`lastMentionedSegment` = ?,`membership` = ?,`isMuted` = ?,`isBanned` = ?,`roles` = ?,`permissions` = ?,`createdAt` = ?,`updatedAt` = ?,`expiresAt` = ? WHERE `channelId` = ? AND `userId` = ?";
      }

      // Positions 1 to 13 carry the new column values in SET order, and positions 14 and 15 repeat
      // channelId and userId for the WHERE clause.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ChannelMembershipEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getChannelId());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getUserId());
        }
        statement.bindLong(4, entity.getReadToSegment());
        statement.bindLong(5, entity.getLastMentionedSegment());
        if (entity.getMembership() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getMembership());
        }
        final int _tmp = entity.isMuted() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.isBanned() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final String _tmp_2 = __ekoRolesTypeConverter.ekoRolesToString(entity.getRoles());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _tmp_2);
        }
        final String _tmp_3 = __ekoPermissionsTypeConverter.ekoPermissionsToString(entity.getPermissions());
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _tmp_3);
        }
        final String _tmp_4 = __dateTimeTypeConverter.dateTimeToString(entity.getCreatedAt());
        if (_tmp_4 == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, _tmp_4);
        }
        final String _tmp_5 = __dateTimeTypeConverter.dateTimeToString(entity.getUpdatedAt());
        if (_tmp_5 == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, _tmp_5);
        }
        final String _tmp_6 = __dateTimeTypeConverter.dateTimeToString(entity.getExpiresAt());
        if (_tmp_6 == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, _tmp_6);
        }
        // These are the same channelId and userId values already bound at positions 2 and 3, which
        // is why an update always leaves the key pair as it was.
        if (entity.getChannelId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getChannelId());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getUserId());
        }
      }
    };
  }

  // Rejects a null entity before any database work. The write then runs with read-only false and
  // transaction true, so the caller's thread waits until it commits or rolls back.
  @Override
  public void insertImpl(final ChannelMembershipEntity object) {
    if (object == null) throw new java.lang.NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfChannelMembershipEntity.insert(_connection, object);
      return null;
    });
  }

  // Every entity in the list is inserted inside one transaction, so an exception on any of them
  // rolls back the whole batch; an empty list writes nothing.
  @Override
  public void insertImpl(final List<? extends ChannelMembershipEntity> objects) {
    if (objects == null) throw new java.lang.NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfChannelMembershipEntity.insert(_connection, objects);
      return null;
    });
  }

  // Deletes in its own write transaction every row that shares the entity's channelId and userId.
  @Override
  public void delete(final ChannelMembershipEntity object) {
    if (object == null) throw new java.lang.NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfChannelMembershipEntity.handle(_connection, object);
      return null;
    });
  }

  // handleMultiple applies the delete adapter to each list element on the same connection, so all
  // deletions commit together or not at all.
  @Override
  public void delete(final List<? extends ChannelMembershipEntity> objects) {
    if (objects == null) throw new java.lang.NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfChannelMembershipEntity.handleMultiple(_connection, objects);
      return null;
    });
  }

  // Rows are matched by channelId and userId, not by id, so an entity whose pair has no row leaves
  // the table unchanged.
  @Override
  public void updateImpl(final ChannelMembershipEntity object) {
    if (object == null) throw new java.lang.NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfChannelMembershipEntity.handle(_connection, object);
      return null;
    });
  }

  // Runs the inherited insert body inside a write transaction opened here, so the writes it makes
  // through this database commit or roll back together. Unlike insertImpl, no null check is made
  // at this level.
  @Override
  public void insert(final ChannelMembershipEntity membership) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      EkoChannelMembershipDao_Impl.super.insert(membership);
      return Unit.INSTANCE;
    });
  }

  // List form of the wrapper above: the inherited logic for the whole list runs inside one write
  // transaction.
  @Override
  public void insert(final List<? extends ChannelMembershipEntity> memberships) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      EkoChannelMembershipDao_Impl.super.insert(memberships);
      return Unit.INSTANCE;
    });
  }

  // Wraps the inherited updateUser in a write transaction in the same way, so the statements it
  // issues on this database commit together.
  @Override
  public void updateUser(final String userId) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      EkoChannelMembershipDao_Impl.super.updateUser(userId);
      return Unit.INSTANCE;
    });
  }

  // Reads with read-only true and transaction false. It returns null when no row has this id.
  @Override
  public ChannelMembershipEntity getByIdNow(final String id) {
    // The SQL text is constant; only the bound id changes from call to call.
    final String _sql = "SELECT * from channel_membership where id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The statement is closed in the finally block on every path, including when a column lookup
      // throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id binds NULL, and id = NULL is never true, so the method then returns null.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // Columns are looked up by name once per query, so the mapping below does not depend on
        // the table's column order; a column absent from the result throws instead of reading the
        // wrong one.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMentionedSegment");
        final int _columnIndexOfMembership = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsBanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isBanned");
        final int _columnIndexOfRoles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roles");
        final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final ChannelMembershipEntity _result;
        // With LIMIT 1 at most one row is stepped; if several rows share the id, SQLite decides
        // which one comes back.
        if (_stmt.step()) {
          _result = new ChannelMembershipEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _result.setChannelId(_tmpChannelId);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final int _tmpReadToSegment;
          // The stored long is narrowed to int by the cast, so a value outside the int range comes
          // back truncated.
          _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
          _result.setReadToSegment(_tmpReadToSegment);
          final int _tmpLastMentionedSegment;
          _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
          _result.setLastMentionedSegment(_tmpLastMentionedSegment);
          final String _tmpMembership;
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null;
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership);
          }
          _result.setMembership(_tmpMembership);
          final boolean _tmpIsMuted;
          final int _tmp;
          // getLong on a NULL column yields 0, so a NULL isMuted reads as false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp != 0;
          _result.setMuted(_tmpIsMuted);
          final boolean _tmpIsBanned;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsBanned));
          _tmpIsBanned = _tmp_1 != 0;
          _result.setBanned(_tmpIsBanned);
          final AmityRoles _tmpRoles;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfRoles)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRoles);
          }
          // A NULL column reaches the converter as null; the object that null becomes is decided
          // inside EkoRolesTypeConverter.
          _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp_2);
          _result.setRoles(_tmpRoles);
          final AmityPermissions _tmpPermissions;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPermissions)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPermissions);
          }
          _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_3);
          _result.setPermissions(_tmpPermissions);
          final DateTime _tmpCreatedAt;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_4);
          _result.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setExpiresAt(_tmpExpiresAt);
        } else {
          // No matching row: the method returns null rather than throwing.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The placeholder count comes from ids.size() before any connection is opened, so a null list
  // throws at once, and the list length must stay within SQLite's limit on bound parameters.
  @Override
  public List<ChannelMembershipEntity> getByIdsNow(final List<String> ids) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * from channel_membership where id IN (");
    final int _inputSize = ids.size();
    // Example: three ids give the clause id IN (?,?,?), and the loop below binds them to positions
    // 1, 2 and 3 in list order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null element binds NULL, which equals no id. Duplicate ids still return each matching
        // row once, since IN only tests membership.
        for (String _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMentionedSegment");
        final int _columnIndexOfMembership = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsBanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isBanned");
        final int _columnIndexOfRoles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roles");
        final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        // Result order is whatever SQLite produces, not the order of ids. Ids with no row are
        // simply absent, and an empty result is an empty list, never null.
        final List<ChannelMembershipEntity> _result = new ArrayList<ChannelMembershipEntity>();
        while (_stmt.step()) {
          final ChannelMembershipEntity _item_1;
          _item_1 = new ChannelMembershipEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item_1.setId(_tmpId);
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _item_1.setChannelId(_tmpChannelId);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item_1.setUserId(_tmpUserId);
          final int _tmpReadToSegment;
          _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
          _item_1.setReadToSegment(_tmpReadToSegment);
          final int _tmpLastMentionedSegment;
          _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
          _item_1.setLastMentionedSegment(_tmpLastMentionedSegment);
          final String _tmpMembership;
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null;
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership);
          }
          _item_1.setMembership(_tmpMembership);
          final boolean _tmpIsMuted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp != 0;
          _item_1.setMuted(_tmpIsMuted);
          final boolean _tmpIsBanned;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsBanned));
          _tmpIsBanned = _tmp_1 != 0;
          _item_1.setBanned(_tmpIsBanned);
          final AmityRoles _tmpRoles;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfRoles)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRoles);
          }
          _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp_2);
          _item_1.setRoles(_tmpRoles);
          final AmityPermissions _tmpPermissions;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPermissions)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPermissions);
          }
          _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_3);
          _item_1.setPermissions(_tmpPermissions);
          final DateTime _tmpCreatedAt;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_4);
          _item_1.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _item_1.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _item_1.setExpiresAt(_tmpExpiresAt);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the ids, among channelIds, of channels where userId has a membership row whose
  // membership is not 'member'. The first half of the UNION matches the given ids against
  // internalChannelId and returns internalChannelId. The second half matches them against
  // channelId and returns channelId, so a caller may pass either kind of id.
  @Override
  public List<String> getNonMemberChannelIds(final List<String> channelIds, final String userId) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT c.internalChannelId from channel c INNER JOIN channel_membership m ON m.channelId = c.channelId AND m.userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where c.internalChannelId IN (");
    // Both IN lists take the same channelIds, so the two sizes are always equal; _inputSize_1 only
    // sizes the second placeholder run, while binding uses _inputSize throughout.
    final int _inputSize = channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Rows whose membership is NULL are left out too, because NULL != 'member' yields NULL rather
    // than true. UNION also removes a duplicate id returned by both halves.
    _stringBuilder.append(") AND m.membership != 'member' UNION SELECT c.channelId from channel c INNER JOIN channel_membership m ON m.channelId = c.channelId AND m.userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where c.channelId IN (");
    final int _inputSize_1 = channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") AND m.membership != 'member'");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders run userId, the n channel ids, userId again, then the n ids again. Example
        // with n = 3: userId at 1, ids at 2 to 4, userId at 5 (2 + n), ids at 6 to 8 (from 3 + n).
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        for (String _item : channelIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // Positions are set from _inputSize instead of relying on where the loop left _argIndex,
        // which keeps each group's start explicit even when the list is empty.
        _argIndex = 2 + _inputSize;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 3 + _inputSize;
        for (String _item_1 : channelIds) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        final List<String> _result = new ArrayList<String>();
        // The result has a single column, the selected id, so it is read at index 0 with no lookup
        // by name.
        while (_stmt.step()) {
          final String _item_2;
          if (_stmt.isNull(0)) {
            _item_2 = null;
          } else {
            _item_2 = _stmt.getText(0);
          }
          _result.add(_item_2);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns a Flowable that runs the lookup on subscription and again each time channel_membership
  // changes. The SQL and the bound values are captured when this method is called. The false
  // argument keeps each run outside a transaction.
  @Override
  Flowable<ChannelMembershipEntity> getByChannelIdAndUserIdImpl(final String channelId,
      final String userId) {
    final String _sql = "SELECT * from channel_membership where channelId = ? and userId = ? LIMIT 1";
    // Only channel_membership is watched; changes to other tables never re-run this query.
    return RxRoom.createFlowable(__db, false, new String[] {"channel_membership"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMentionedSegment");
        final int _columnIndexOfMembership = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsBanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isBanned");
        final int _columnIndexOfRoles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roles");
        final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final ChannelMembershipEntity _result;
        // At most one row is mapped, the first SQLite yields for this pair; when none exists the
        // block's result is null.
        if (_stmt.step()) {
          _result = new ChannelMembershipEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _result.setChannelId(_tmpChannelId);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final int _tmpReadToSegment;
          _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
          _result.setReadToSegment(_tmpReadToSegment);
          final int _tmpLastMentionedSegment;
          _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
          _result.setLastMentionedSegment(_tmpLastMentionedSegment);
          final String _tmpMembership;
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null;
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership);
          }
          _result.setMembership(_tmpMembership);
          final boolean _tmpIsMuted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp != 0;
          _result.setMuted(_tmpIsMuted);
          final boolean _tmpIsBanned;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsBanned));
          _tmpIsBanned = _tmp_1 != 0;
          _result.setBanned(_tmpIsBanned);
          final AmityRoles _tmpRoles;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfRoles)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRoles);
          }
          _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp_2);
          _result.setRoles(_tmpRoles);
          final AmityPermissions _tmpPermissions;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPermissions)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPermissions);
          }
          _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_3);
          _result.setPermissions(_tmpPermissions);
          final DateTime _tmpCreatedAt;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_4);
          _result.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setExpiresAt(_tmpExpiresAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits the full member list of one channel and re-queries it whenever channel_membership
  // changes; a channel with no rows yields an empty list.
  @Override
  Flowable<List<ChannelMembershipEntity>> getByChannelIdImpl(final String channelId) {
    final String _sql = "SELECT * from channel_membership where channelId = ?";
    return RxRoom.createFlowable(__db, false, new String[] {"channel_membership"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMentionedSegment");
        final int _columnIndexOfMembership = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsBanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isBanned");
        final int _columnIndexOfRoles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roles");
        final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final List<ChannelMembershipEntity> _result = new ArrayList<ChannelMembershipEntity>();
        while (_stmt.step()) {
          final ChannelMembershipEntity _item;
          _item = new ChannelMembershipEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _item.setChannelId(_tmpChannelId);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final int _tmpReadToSegment;
          _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
          _item.setReadToSegment(_tmpReadToSegment);
          final int _tmpLastMentionedSegment;
          _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
          _item.setLastMentionedSegment(_tmpLastMentionedSegment);
          final String _tmpMembership;
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null;
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership);
          }
          _item.setMembership(_tmpMembership);
          final boolean _tmpIsMuted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp != 0;
          _item.setMuted(_tmpIsMuted);
          final boolean _tmpIsBanned;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsBanned));
          _tmpIsBanned = _tmp_1 != 0;
          _item.setBanned(_tmpIsBanned);
          final AmityRoles _tmpRoles;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfRoles)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRoles);
          }
          _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp_2);
          _item.setRoles(_tmpRoles);
          final AmityPermissions _tmpPermissions;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPermissions)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPermissions);
          }
          _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_3);
          _item.setPermissions(_tmpPermissions);
          final DateTime _tmpCreatedAt;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_4);
          _item.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _item.setExpiresAt(_tmpExpiresAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking form of getByChannelIdAndUserIdImpl with the same SQL and mapping, run once
  // read-only; it returns null when the pair has no row or either argument is null.
  @Override
  public ChannelMembershipEntity getByChannelIdAndUserIdNow(final String channelId,
      final String userId) {
    final String _sql = "SELECT * from channel_membership where channelId = ? and userId = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMentionedSegment");
        final int _columnIndexOfMembership = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsBanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isBanned");
        final int _columnIndexOfRoles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roles");
        final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final ChannelMembershipEntity _result;
        if (_stmt.step()) {
          _result = new ChannelMembershipEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _result.setChannelId(_tmpChannelId);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final int _tmpReadToSegment;
          _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
          _result.setReadToSegment(_tmpReadToSegment);
          final int _tmpLastMentionedSegment;
          _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
          _result.setLastMentionedSegment(_tmpLastMentionedSegment);
          final String _tmpMembership;
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null;
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership);
          }
          _result.setMembership(_tmpMembership);
          final boolean _tmpIsMuted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp != 0;
          _result.setMuted(_tmpIsMuted);
          final boolean _tmpIsBanned;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsBanned));
          _tmpIsBanned = _tmp_1 != 0;
          _result.setBanned(_tmpIsBanned);
          final AmityRoles _tmpRoles;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfRoles)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRoles);
          }
          _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp_2);
          _result.setRoles(_tmpRoles);
          final AmityPermissions _tmpPermissions;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPermissions)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPermissions);
          }
          _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_3);
          _result.setPermissions(_tmpPermissions);
          final DateTime _tmpCreatedAt;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_4);
          _result.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setExpiresAt(_tmpExpiresAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot form of getByChannelIdImpl; a null channelId matches no rows and returns an empty
  // list.
  @Override
  public List<ChannelMembershipEntity> getByChannelIdNow(final String channelId) {
    final String _sql = "SELECT * from channel_membership where channelId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMentionedSegment");
        final int _columnIndexOfMembership = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsBanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isBanned");
        final int _columnIndexOfRoles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roles");
        final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        // Each stepped row becomes a new entity, so no entity object is shared between list
        // entries.
        final List<ChannelMembershipEntity> _result = new ArrayList<ChannelMembershipEntity>();
        while (_stmt.step()) {
          final ChannelMembershipEntity _item;
          _item = new ChannelMembershipEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _item.setChannelId(_tmpChannelId);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final int _tmpReadToSegment;
          _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
          _item.setReadToSegment(_tmpReadToSegment);
          final int _tmpLastMentionedSegment;
          _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
          _item.setLastMentionedSegment(_tmpLastMentionedSegment);
          final String _tmpMembership;
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null;
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership);
          }
          _item.setMembership(_tmpMembership);
          final boolean _tmpIsMuted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp != 0;
          _item.setMuted(_tmpIsMuted);
          final boolean _tmpIsBanned;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsBanned));
          _tmpIsBanned = _tmp_1 != 0;
          _item.setBanned(_tmpIsBanned);
          final AmityRoles _tmpRoles;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfRoles)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRoles);
          }
          _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp_2);
          _item.setRoles(_tmpRoles);
          final AmityPermissions _tmpPermissions;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPermissions)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPermissions);
          }
          _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_3);
          _item.setPermissions(_tmpPermissions);
          final DateTime _tmpCreatedAt;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_4);
          _item.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _item.setExpiresAt(_tmpExpiresAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Finds the single most recently updated membership of channelId that passes every filter. Rows
  // not updated after now are left out. So are rows whose userId appears in amity_paging_id under
  // the given hash and nonce. The Flowable watches all three tables the query reads.
  @Override
  Flowable<ChannelMembershipEntity> getLatestChannelMembershipImpl(final String channelId,
      final String[] memberships, final Boolean isFilterMuted, final Boolean isMuted,
      final Boolean isFilterByRoles, final String[] roles, final int hash, final int nonce,
      final DateTime now) {
    // The SQL is built per call because the list sizes decide how many placeholders it holds; it
    // is fixed before the Flowable is created and reused on every re-run.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * from channel_membership where channel_membership.channelId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and channel_membership.membership in (");
    // A null memberships array still gets one placeholder, bound to NULL below. membership IN
    // (NULL) is never true, so in that case no row passes.
    final int _inputSize = (memberships == null ? 1 : memberships.length);
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // CASE WHEN ? switches each filter per call. A true flag applies the comparison. False or NULL
    // takes the ELSE branch, which only requires the column to be non-null.
    _stringBuilder.append(") and case when ");
    _stringBuilder.append("?");
    _stringBuilder.append(" then channel_membership.isMuted = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" else isMuted is not null end and case when ");
    _stringBuilder.append("?");
    // With role filtering on, only users holding one of the given roles in channel_role for this
    // same channel qualify, which is why channelId is bound a second time.
    _stringBuilder.append(" then channel_membership.userId in (SELECT userId from channel_role where channelId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and roleName in (");
    final int _inputSize_1 = (roles == null ? 1 : roles.length);
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    // updatedAt > ? compares the stored text with the converter's text for now, so this filter and
    // the descending sort follow the string order of that format.
    _stringBuilder.append(")) else userId is not null end and channel_membership.updatedAt > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and channel_membership.userId not in (SELECT amity_paging_id.id from amity_paging_id where amity_paging_id.hash = (");
    _stringBuilder.append("?");
    _stringBuilder.append(") and amity_paging_id.nonce = (");
    _stringBuilder.append("?");
    // Sorting by updatedAt descending with limit 1 yields the newest qualifying row, or none.
    _stringBuilder.append(") ) order by channel_membership.updatedAt  desc limit 1");
    final String _sql = _stringBuilder.toString();
    // All three tables the query reads are watched, so a change to channel_role or amity_paging_id
    // can alter the result and re-runs the query too.
    return RxRoom.createFlowable(__db, false, new String[] {"channel_membership","channel_role",
        "amity_paging_id"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions, with m the memberships size (1 if null) and r the roles size (1 if null):
        // channelId 1, memberships 2 to 1 + m, the three flags at 2 + m to 4 + m, channelId again
        // at 5 + m, roles from 6 + m, then now, hash and nonce at 6, 7 and 8 + m + r. Example m =
        // 2, r = 1: flags 4, 5, 6, channelId 7, role 8, now 9, hash 10, nonce 11.
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 2;
        if (memberships == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (String _item : memberships) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // Later positions add _inputSize, so a null array with its single NULL placeholder shifts
        // them exactly like a one-element array.
        _argIndex = 2 + _inputSize;
        final Integer _tmp;
        // Each Boolean flag maps to 1, 0 or NULL. A true isFilterMuted with a null isMuted
        // compares isMuted = NULL, which lets no row through.
        if (isFilterMuted == null) {
          _tmp = null;
        } else {
          _tmp = (isFilterMuted ? 1 : 0);
        }
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3 + _inputSize;
        final Integer _tmp_1;
        if (isMuted == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = (isMuted ? 1 : 0);
        }
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 4 + _inputSize;
        final Integer _tmp_2;
        if (isFilterByRoles == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = (isFilterByRoles ? 1 : 0);
        }
        if (_tmp_2 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_2);
        }
        _argIndex = 5 + _inputSize;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        // Null role names bind NULL, which matches no roleName; a null roles array binds one NULL,
        // so an enabled role filter then passes no user.
        _argIndex = 6 + _inputSize;
        if (roles == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (String _item_1 : roles) {
            if (_item_1 == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, _item_1);
            }
            _argIndex++;
          }
        }
        // Positions after the roles list add _inputSize_1, which counts the single NULL
        // placeholder when roles is null.
        _argIndex = 6 + _inputSize + _inputSize_1;
        // If the converter returns null for now, updatedAt > NULL holds for no row and the result
        // is empty.
        final String _tmp_3 = __dateTimeTypeConverter.dateTimeToString(now);
        if (_tmp_3 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp_3);
        }
        _argIndex = 7 + _inputSize + _inputSize_1;
        // hash and nonce are ints bound as longs; together they pick which amity_paging_id entries
        // exclude their users from the result.
        _stmt.bindLong(_argIndex, hash);
        _argIndex = 8 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex, nonce);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMentionedSegment");
        final int _columnIndexOfMembership = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsBanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isBanned");
        final int _columnIndexOfRoles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roles");
        final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final ChannelMembershipEntity _result;
        if (_stmt.step()) {
          _result = new ChannelMembershipEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _result.setChannelId(_tmpChannelId);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final int _tmpReadToSegment;
          _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
          _result.setReadToSegment(_tmpReadToSegment);
          final int _tmpLastMentionedSegment;
          _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
          _result.setLastMentionedSegment(_tmpLastMentionedSegment);
          final String _tmpMembership;
          if (_stmt.isNull(_columnIndexOfMembership)) {
            _tmpMembership = null;
          } else {
            _tmpMembership = _stmt.getText(_columnIndexOfMembership);
          }
          _result.setMembership(_tmpMembership);
          final boolean _tmpIsMuted;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp_4 != 0;
          _result.setMuted(_tmpIsMuted);
          final boolean _tmpIsBanned;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsBanned));
          _tmpIsBanned = _tmp_5 != 0;
          _result.setBanned(_tmpIsBanned);
          final AmityRoles _tmpRoles;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfRoles)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfRoles);
          }
          _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp_6);
          _result.setRoles(_tmpRoles);
          final AmityPermissions _tmpPermissions;
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfPermissions)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfPermissions);
          }
          _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_7);
          _result.setPermissions(_tmpPermissions);
          final DateTime _tmpCreatedAt;
          final String _tmp_8;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_8 = null;
          } else {
            _tmp_8 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_8);
          _result.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_9;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_9);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_10;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_10);
          _result.setExpiresAt(_tmpExpiresAt);
        } else {
          // No qualifying row leaves the result null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Empties channel_membership inside one write transaction; the statement is stepped once, since
  // a DELETE returns no rows.
  @Override
  public void deleteAll() {
    final String _sql = "DELETE from channel_membership";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Any error thrown here propagates out of the block, and the surrounding transaction does
        // not commit.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sets membership to the given value and isBanned to 1 in one statement for the row matching
  // channelId and userId; isMuted, the segments and the timestamps stay as they were.
  @Override
  public void updateMembership(final String channelId, final String userId,
      final String membership) {
    // A null channelId or userId binds NULL, so the WHERE clause matches nothing and the statement
    // changes no row.
    final String _sql = "UPDATE channel_membership set membership = ?, isBanned = 1 where channelId = ? and userId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (membership == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, membership);
        }
        _argIndex = 2;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 3;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Only ever moves readToSegment forward, because the readToSegment < ? guard skips rows already
  // at or past the value. Example: with 5 stored, a call with 3 changes nothing and a call with 8
  // stores 8. A repeated call with 8 then changes nothing.
  @Override
  public void updateReadToSegment(final String channelId, final String userId,
      final int readToSegment) {
    final String _sql = "UPDATE channel_membership set readToSegment = ? where channelId = ? and userId = ? and readToSegment < ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, readToSegment);
        _argIndex = 2;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 3;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 4;
        // The same value is bound again for the guard, so the comparison and the new value can
        // never differ.
        _stmt.bindLong(_argIndex, readToSegment);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Applies the same forward-only rule as updateReadToSegment to lastMentionedSegment. Example:
  // with 10 stored, a call with 7 is ignored and a call with 12 stores 12.
  @Override
  public void updateLastMentionedSegment(final String channelId, final String userId,
      final int lastMentionedSegment) {
    final String _sql = "UPDATE channel_membership set lastMentionedSegment = ? where channelId = ? and userId = ? and lastMentionedSegment < ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lastMentionedSegment);
        _argIndex = 2;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 3;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, lastMentionedSegment);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Writes isMuted as 1 or 0 with no guard, so a matched row takes the value whatever it held
  // before; when no row matches, nothing changes.
  @Override
  public void updateMemberIsMuted(final String channelId, final String userId,
      final boolean isMuted) {
    final String _sql = "UPDATE channel_membership set isMuted = ? where channelId = ? and userId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final int _tmp = isMuted ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 3;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Removes every member row of one channel in a write transaction; a null channelId binds NULL
  // and deletes nothing.
  @Override
  public void deleteAllFromChannel(final String channelId) {
    final String _sql = "DELETE from channel_membership where channelId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // The one userId argument is bound to both the SET value and the WHERE match; a null userId
  // matches no row.
  @Override
  void updateUserImpl(final String userId) {
    final String _sql = "UPDATE channel_membership set userId = ? where userId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // The list is empty, so no converter has to be provided from outside; the three converters used
  // here are created by this class's own field initializers.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
