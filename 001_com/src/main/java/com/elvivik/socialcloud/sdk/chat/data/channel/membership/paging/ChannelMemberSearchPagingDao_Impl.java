/*
 * Gives Room paging access to channel membership rows chosen by a raw SQL query that the caller
 * builds. queryPagingData copies that query into a RoomRawQuery and wraps it in a
 * LimitOffsetPagingSource, which re-runs it one page at a time and is invalidated when any table
 * it watches changes. Each page's rows are turned into ChannelMembershipEntity objects by the
 * private converter, which fills only the columns the query returned. The SQL-building methods and
 * the membership search method all hand off, with this as receiver, to the interface's
 * DefaultImpls bodies.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SimpleSQLiteQuery;

import co.amity.rxremotemediator.AmityPagingDao;

import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType;
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions;
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles;
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy;
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoPermissionsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoRolesTypeConverter;
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity;
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.joda.time.DateTime;

@SuppressWarnings("unchecked")
public final class ChannelMemberSearchPagingDao_Impl implements ChannelMemberSearchPagingDao {
  private final RoomDatabase __db;

  /**
   * Each of the three converter fields is created once with the DAO and reused for every row the
   * private converter maps.
   */
  private final EkoRolesTypeConverter __ekoRolesTypeConverter = new EkoRolesTypeConverter();

  private final EkoPermissionsTypeConverter __ekoPermissionsTypeConverter = new EkoPermissionsTypeConverter();

  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  public ChannelMemberSearchPagingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public PagingSource<Integer, ChannelMembershipEntity> queryPagingData(final SimpleSQLiteQuery sqlQuery) {
    // copyFrom takes the SQL text and bind arguments from the SimpleSQLiteQuery, and
    // toRoomRawQuery turns them into the form LimitOffsetPagingSource expects.
    final RoomRawQuery _sourceQuery = RoomSQLiteQuery.copyFrom(sqlQuery).toRoomRawQuery();
    // The new query keeps the same SQL, and its binder forwards to the source binder, so the
    // original arguments are bound each time the paging source prepares a statement.
    final RoomRawQuery _internalQuery = new RoomRawQuery(_sourceQuery.getSql(), new Function1<SQLiteStatement, Unit>() {
      @Override
      @NonNull
      public Unit invoke(@NonNull final SQLiteStatement _stmt) {
        _sourceQuery.getBindingFunction().invoke(_stmt);
        return Unit.INSTANCE;
      }
    });
    // Both name strings are passed as tables to observe, so a change to either one invalidates
    // this source and makes the pager reload.
    return new LimitOffsetPagingSource<ChannelMembershipEntity>(_internalQuery, __db, "channel_membership", "amity_paging_id") {
      @Override
      @Nullable
      protected Object convertRows(@NonNull final RoomRawQuery limitOffsetQuery,
          final int itemCount, @NonNull final Continuation<? super List<? extends ChannelMembershipEntity>> $completion) {
        // Runs on a read-only connection without a transaction, and the result is delivered
        // through the continuation rather than by blocking.
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
          final SQLiteStatement _stmt = _connection.prepare(limitOffsetQuery.getSql());
          // The page query is bound before stepping, so its placeholders hold the original
          // arguments and the page bounds chosen by the paging source.
          limitOffsetQuery.getBindingFunction().invoke(_stmt);
          try {
            final List<ChannelMembershipEntity> _result = new ArrayList<ChannelMembershipEntity>();
            while (_stmt.step()) {
              final ChannelMembershipEntity _item_1;
              // Rows are read one at a time in query order, so the page keeps the ordering that
              // the generated SQL set.
              _item_1 = __entityStatementConverter_comSyvaviaEkosdkInternalEntityChannelMembershipEntity(_stmt);
              _result.add(_item_1);
            }
            return _result;
          } finally {
            _stmt.close();
          }
        }, $completion);
      }
    };
  }

  /**
   * Builds the SQL for a table from key, filter and sort inputs; the body lives in the interface's
   * DefaultImpls.
   */
  @Override
  public SimpleSQLiteQuery generateSqlQuery(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final Map<String, ?> queryParameters, final int nonce,
      final AmityPagingDao.Order order, final List<? extends AmityPagingDao.Sorting> sortColumns,
      final String additionalFilter) {
    return ChannelMemberSearchPagingDao.DefaultImpls.generateSqlQuery(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumns, additionalFilter);
  }

  @Override
  public SimpleSQLiteQuery generateSqlQuery(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final Map<String, ?> queryParameters, final int nonce,
      final AmityPagingDao.Order order, final String sortColumn, final String additionalFilter) {
    return ChannelMemberSearchPagingDao.DefaultImpls.generateSqlQuery(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter);
  }

  /**
   * Builds SQL for a query stream from a DynamicQueryStreamKeyCreator instead of a parameter map;
   * the other overload takes a list of sort columns instead of one.
   */
  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator,
      final int nonce, final AmityPagingDao.Order order, final String sortColumn) {
    return ChannelMemberSearchPagingDao.DefaultImpls.generateQueryStreamSQL(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumn);
  }

  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(final String tableName, final String primaryKeyColumnName,
      final Map<String, ?> additionalPrimaryKeys, final DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator,
      final int nonce, final AmityPagingDao.Order order,
      final List<? extends AmityPagingDao.Sorting> sortColumns) {
    return ChannelMemberSearchPagingDao.DefaultImpls.generateQueryStreamSQL(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumns);
  }

  /**
   * The search filters go to the interface's default body, which receives this DAO as its receiver
   * and returns the resulting PagingSource.
   */
  @Override
  public PagingSource<Integer, ChannelMembershipEntity> getChannelMembershipPagingSource(
      final String channelId, final String keyword,
      final List<? extends AmityMembershipType> memberships, final Boolean isMuted,
      final Boolean isDeleted, final AmityRoles roles, final List<? extends AmitySearchUserBy> searchBy) {
    return ChannelMemberSearchPagingDao.DefaultImpls.getChannelMembershipPagingSource(this, channelId, keyword, memberships, isMuted, isDeleted, roles, searchBy);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The empty list means nothing needs to be registered from outside; this DAO creates its own
    // converters.
    return Collections.emptyList();
  }

  /**
   * Uses getColumnIndex, which gives -1 for an absent column, so a query that selects only some
   * columns still maps and the skipped fields keep whatever the no-arg constructor set.
   */
  private ChannelMembershipEntity __entityStatementConverter_comSyvaviaEkosdkInternalEntityChannelMembershipEntity(
      @NonNull final SQLiteStatement cursor) {
    final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfChannelId = SQLiteStatementUtil.getColumnIndex(cursor, "channelId");
    final int _cursorIndexOfUserId = SQLiteStatementUtil.getColumnIndex(cursor, "userId");
    final int _cursorIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndex(cursor, "readToSegment");
    final int _cursorIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndex(cursor, "lastMentionedSegment");
    final int _cursorIndexOfMembership = SQLiteStatementUtil.getColumnIndex(cursor, "membership");
    final int _cursorIndexOfMuted = SQLiteStatementUtil.getColumnIndex(cursor, "isMuted");
    final int _cursorIndexOfBanned = SQLiteStatementUtil.getColumnIndex(cursor, "isBanned");
    final int _cursorIndexOfRoles = SQLiteStatementUtil.getColumnIndex(cursor, "roles");
    final int _cursorIndexOfPermissions = SQLiteStatementUtil.getColumnIndex(cursor, "permissions");
    final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndex(cursor, "createdAt");
    final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndex(cursor, "updatedAt");
    final int _cursorIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndex(cursor, "expiresAt");
    final ChannelMembershipEntity _item;
    _item = new ChannelMembershipEntity();
    // Each field is set only when its column exists, and a NULL text value is passed on as null,
    // not an empty string.
    if (_cursorIndexOfId != -1) {
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmp = null;
      } else {
        _tmp = cursor.getText(_cursorIndexOfId);
      }
      _item.setId(_tmp);
    }
    if (_cursorIndexOfChannelId != -1) {
      final String _tmp_1;
      if (cursor.isNull(_cursorIndexOfChannelId)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getText(_cursorIndexOfChannelId);
      }
      _item.setChannelId(_tmp_1);
    }
    if (_cursorIndexOfUserId != -1) {
      final String _tmp_2;
      if (cursor.isNull(_cursorIndexOfUserId)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getText(_cursorIndexOfUserId);
      }
      _item.setUserId(_tmp_2);
    }
    // SQLite reads NULL as 0 for getLong, and the cast to int keeps only the low 32 bits, so for
    // example 2147483648 becomes -2147483648.
    final int _tmpReadToSegment;
    if (_cursorIndexOfReadToSegment != -1) {
      _tmpReadToSegment = (int) (cursor.getLong(_cursorIndexOfReadToSegment));
      _item.setReadToSegment(_tmpReadToSegment);
    }
    final int _tmpLastMentionedSegment;
    if (_cursorIndexOfLastMentionedSegment != -1) {
      _tmpLastMentionedSegment = (int) (cursor.getLong(_cursorIndexOfLastMentionedSegment));
      _item.setLastMentionedSegment(_tmpLastMentionedSegment);
    }
    final String _tmpMembership;
    if (_cursorIndexOfMembership != -1) {
      if (cursor.isNull(_cursorIndexOfMembership)) {
        _tmpMembership = null;
      } else {
        _tmpMembership = cursor.getText(_cursorIndexOfMembership);
      }
      _item.setMembership(_tmpMembership);
    }
    final boolean _tmpMuted;
    if (_cursorIndexOfMuted != -1) {
      // Any nonzero stored value counts as true: 0 gives false, while 1 or 2 give true.
      _tmpMuted = (int) (cursor.getLong(_cursorIndexOfMuted)) != 0;
      _item.setMuted(_tmpMuted);
    }
    final boolean _tmpBanned;
    if (_cursorIndexOfBanned != -1) {
      _tmpBanned = (int) (cursor.getLong(_cursorIndexOfBanned)) != 0;
      _item.setBanned(_tmpBanned);
    }
    final AmityRoles _tmpRoles;
    if (_cursorIndexOfRoles != -1) {
      final String _tmp_3;
      if (cursor.isNull(_cursorIndexOfRoles)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getText(_cursorIndexOfRoles);
      }
      // The roles column is stored as text and parsed by the roles converter, which also receives
      // null when the column is NULL.
      _tmpRoles = __ekoRolesTypeConverter.stringToEkoRoles(_tmp_3);
      _item.setRoles(_tmpRoles);
    }
    final AmityPermissions _tmpPermissions;
    if (_cursorIndexOfPermissions != -1) {
      final String _tmp_4;
      if (cursor.isNull(_cursorIndexOfPermissions)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = cursor.getText(_cursorIndexOfPermissions);
      }
      // Permissions are parsed from their text form in the same way, by their own converter.
      _tmpPermissions = __ekoPermissionsTypeConverter.stringToEkoPermissions(_tmp_4);
      _item.setPermissions(_tmpPermissions);
    }
    final DateTime _tmpCreatedAt;
    if (_cursorIndexOfCreatedAt != -1) {
      final String _tmp_5;
      if (cursor.isNull(_cursorIndexOfCreatedAt)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = cursor.getText(_cursorIndexOfCreatedAt);
      }
      // Each of the three timestamp columns is parsed from text by the shared DateTime converter,
      // which handles NULL by receiving null.
      _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
      _item.setCreatedAt(_tmpCreatedAt);
    }
    final DateTime _tmpUpdatedAt;
    if (_cursorIndexOfUpdatedAt != -1) {
      final String _tmp_6;
      if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = cursor.getText(_cursorIndexOfUpdatedAt);
      }
      _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
      _item.setUpdatedAt(_tmpUpdatedAt);
    }
    final DateTime _tmpExpiresAt;
    if (_cursorIndexOfExpiresAt != -1) {
      final String _tmp_7;
      if (cursor.isNull(_cursorIndexOfExpiresAt)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = cursor.getText(_cursorIndexOfExpiresAt);
      }
      _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
      _item.setExpiresAt(_tmpExpiresAt);
    }
    // The entity is returned with every field that was present in the result set filled in.
    return _item;
  }
}
