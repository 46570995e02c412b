/*
 * Backs the channel paging DAO with SQLite through Room. queryPagingData turns a caller-built
 * SimpleSQLiteQuery into a LimitOffsetPagingSource that loads pages of EkoChannelEntity and is
 * invalidated when the channel, amity_paging_id or channel_archive tables change. Each page is
 * read through DBUtil.performSuspending, and each row goes to a private mapper that copies
 * whichever known columns the query returned into a new entity, using the converter fields for
 * JSON, tag and date-time text. The query-building and channel-filter methods hold no logic here;
 * they forward to ChannelPagingDao.DefaultImpls with this instance as receiver.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.paging;

import androidx.annotation.NonNull;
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

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel;
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter;
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy;
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags;
import com.syvavia.ekosdk.internal.EkoChannelEntity;
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.joda.time.DateTime;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelPagingDao_Impl implements ChannelPagingDao {
  // Database that every page load runs against; the paging sources built here also register their
  // table observers on it.
  private final RoomDatabase __db;

  // Turns the stored text of the metadata and pinnedMessage columns into Gson JsonObject values;
  // one instance serves every row this DAO maps.
  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  // Turns the stored text of the tags column into AmityTags for each mapped row.
  private final EkoTagsTypeConverter __ekoTagsTypeConverter = new EkoTagsTypeConverter();

  // Parses the five date-time columns (lastActivity, lastMessageAt, createdAt, updatedAt,
  // expiresAt) from their stored text into Joda DateTime values.
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  // Only keeps the database; nothing is queried until a returned paging source loads a page.
  public ChannelPagingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  // Works for any SELECT the caller builds, as long as it reads from the channel tables; rows are
  // mapped by column name, so the query may return a subset of entity columns.
  @Override
  public PagingSource<Integer, EkoChannelEntity> queryPagingData(final SimpleSQLiteQuery sqlQuery) {
    // Copies the SQL and bound arguments of the caller's query into a RoomRawQuery so the paging
    // source can re-run it with the same arguments on every load.
    final RoomRawQuery _rawQuery = RoomSQLiteQuery.copyFrom(sqlQuery).toRoomRawQuery();
    final String _sql = _rawQuery.getSql();
    // Rebuilds the raw query around a binding function that reapplies the original arguments to
    // whatever statement it is given, including the limit and offset statement the paging source
    // derives from it.
    final RoomRawQuery pagingQuery = new RoomRawQuery(_sql, new Function1<SQLiteStatement, Unit>() {
      @Override
      @NonNull
      public Unit invoke(@NonNull final SQLiteStatement _stmt) {
        _rawQuery.getBindingFunction().invoke(_stmt);
        return Unit.INSTANCE;
      }
    });
    // The three table names are what the paging source watches; a write to any of them invalidates
    // it so the pager reloads, and a table the query reads but that is missing here would not
    // trigger a refresh.
    return new LimitOffsetPagingSource<EkoChannelEntity>(pagingQuery, __db, "channel", "amity_paging_id", "channel_archive") {
      @NonNull
      @Override
      protected Object convertRows(@NonNull final RoomRawQuery limitOffsetQuery,
          final int itemCount, @NonNull final Continuation<? super List<? extends EkoChannelEntity>> $completion) {
        // Runs the page read as a suspending call on the database, marked read-only and without
        // opening a transaction.
        return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
          // The SQL here is the paging source's limited form of the caller's query, and the
          // binding call after it supplies both the original arguments and the page bounds.
          final SQLiteStatement _stmt = _connection.prepare(limitOffsetQuery.getSql());
          limitOffsetQuery.getBindingFunction().invoke(_stmt);
          try {
            final List<EkoChannelEntity> _result = new ArrayList<EkoChannelEntity>();
            // Steps until the cursor is exhausted, so an empty page returns an empty list rather
            // than null.
            while (_stmt.step()) {
              final EkoChannelEntity _item;
              _item = __entityStatementConverter_comSyvaviaEkosdkInternalEkoChannelEntity(_stmt);
              _result.add(_item);
            }
            return _result;
          } finally {
            // Closing in finally releases the statement even when mapping a row throws, so a
            // failed load does not leave it open on the connection.
            _stmt.close();
          }
        }, $completion);
      }
    };
  }

  // Two overloads differ only in taking one sort column name or a list of Sorting entries; both
  // pass every argument unchanged to the shared implementation.
  @Override
  public SimpleSQLiteQuery generateSqlQuery(String tableName, String primaryKeyColumnName,
      Map<String, ?> additionalPrimaryKeys, Map<String, ?> queryParameters, int nonce,
      AmityPagingDao.Order order, List<? extends AmityPagingDao.Sorting> sortColumns, String additionalFilter) {
    return ChannelPagingDao.DefaultImpls.generateSqlQuery(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumns, additionalFilter);
  }

  // Single-column form of the sorted query builder; nonce and additionalFilter reach DefaultImpls
  // as given.
  @Override
  public SimpleSQLiteQuery generateSqlQuery(String tableName, String primaryKeyColumnName,
      Map<String, ?> additionalPrimaryKeys, Map<String, ?> queryParameters, int nonce,
      AmityPagingDao.Order order, String sortColumn, String additionalFilter) {
    return ChannelPagingDao.DefaultImpls.generateSqlQuery(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order, sortColumn, additionalFilter);
  }

  // Builds the query-stream SQL from a key creator instead of a parameter map, again by plain
  // forwarding with this as receiver.
  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(String tableName, String primaryKeyColumnName,
      Map<String, ?> additionalPrimaryKeys, DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator,
      int nonce, AmityPagingDao.Order order, String sortColumn) {
    return ChannelPagingDao.DefaultImpls.generateQueryStreamSQL(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumn);
  }

  // List-of-Sorting form of the query-stream builder; behaviour is wholly decided in DefaultImpls.
  @Override
  public SimpleSQLiteQuery generateQueryStreamSQL(String tableName, String primaryKeyColumnName,
      Map<String, ?> additionalPrimaryKeys, DynamicQueryStreamKeyCreator dynamicQueryStreamKeyCreator,
      int nonce, AmityPagingDao.Order order, List<? extends AmityPagingDao.Sorting> sortColumns) {
    return ChannelPagingDao.DefaultImpls.generateQueryStreamSQL(this, tableName, primaryKeyColumnName, additionalPrimaryKeys, dynamicQueryStreamKeyCreator, nonce, order, sortColumns);
  }

  // Forwards every filter argument; isDeleted is a boxed Boolean so callers may pass null, while
  // excludeArchived is primitive and always carries a value.
  @Override
  public PagingSource<Integer, EkoChannelEntity> getChannelPagingSource(
      Set<? extends AmityChannel.Type> types, AmityChannelFilter filter, AmityTags includingTags,
      AmityTags excludingTags, Boolean isDeleted, boolean excludeArchived, String keyword,
      AmityChannelSortBy sortBy) {
    return ChannelPagingDao.DefaultImpls.getChannelPagingSource(this, types, filter, includingTags, excludingTags, isDeleted, excludeArchived, keyword, sortBy);
  }

  // Empty because all three converters are created in this class's own field initialisers rather
  // than supplied from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the current row of an already stepped statement into a new entity; called once per row,
  // so the column lookups below repeat for every row.
  private EkoChannelEntity __entityStatementConverter_comSyvaviaEkosdkInternalEkoChannelEntity(
      @NonNull final SQLiteStatement _stmt) {
    // getColumnIndex returns -1 for a name absent from the result, and each -1 skips that column
    // so a query selecting only some columns still maps.
    final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndex(_stmt, "channelId");
    final int _columnIndexOfInternalChannelId = SQLiteStatementUtil.getColumnIndex(_stmt, "internalChannelId");
    final int _columnIndexOfChannelType = SQLiteStatementUtil.getColumnIndex(_stmt, "channelType");
    final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndex(_stmt, "displayName");
    final int _columnIndexOfAvatarFileId = SQLiteStatementUtil.getColumnIndex(_stmt, "avatarFileId");
    final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndex(_stmt, "metadata");
    final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndex(_stmt, "tags");
    final int _columnIndexOfMemberCount = SQLiteStatementUtil.getColumnIndex(_stmt, "memberCount");
    final int _columnIndexOfModeratorMemberCount = SQLiteStatementUtil.getColumnIndex(_stmt, "moderatorMemberCount");
    final int _columnIndexOfMessageCount = SQLiteStatementUtil.getColumnIndex(_stmt, "messageCount");
    final int _columnIndexOfIsRateLimited = SQLiteStatementUtil.getColumnIndex(_stmt, "isRateLimited");
    final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndex(_stmt, "isMuted");
    final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndex(_stmt, "isDeleted");
    final int _columnIndexOfLastActivity = SQLiteStatementUtil.getColumnIndex(_stmt, "lastActivity");
    final int _columnIndexOfLastMessageAt = SQLiteStatementUtil.getColumnIndex(_stmt, "lastMessageAt");
    final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndex(_stmt, "path");
    final int _columnIndexOfChannelMarkerHash = SQLiteStatementUtil.getColumnIndex(_stmt, "channelMarkerHash");
    final int _columnIndexOfMessagePreviewId = SQLiteStatementUtil.getColumnIndex(_stmt, "messagePreviewId");
    final int _columnIndexOfPinnedMessage = SQLiteStatementUtil.getColumnIndex(_stmt, "pinnedMessage");
    final int _columnIndexOfIsPublic = SQLiteStatementUtil.getColumnIndex(_stmt, "isPublic");
    final int _columnIndexOfAttachedToPostId = SQLiteStatementUtil.getColumnIndex(_stmt, "attachedToPostId");
    final int _columnIndexOfAttachedToVideoStreamId = SQLiteStatementUtil.getColumnIndex(_stmt, "attachedToVideoStreamId");
    final int _columnIndexOfNotificationMode = SQLiteStatementUtil.getColumnIndex(_stmt, "notificationMode");
    final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndex(_stmt, "createdAt");
    final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndex(_stmt, "updatedAt");
    final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndex(_stmt, "expiresAt");
    final EkoChannelEntity _entity;
    // A fresh entity per row; any field whose column was not selected keeps whatever the entity's
    // constructor gives it.
    _entity = new EkoChannelEntity();
    if (_columnIndexOfChannelId != -1) {
      final String _tmpChannelId;
      // Text columns are checked for SQL NULL first so the setter receives null instead of reading
      // a missing value as text.
      if (_stmt.isNull(_columnIndexOfChannelId)) {
        _tmpChannelId = null;
      } else {
        _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
      }
      _entity.setChannelId(_tmpChannelId);
    }
    if (_columnIndexOfInternalChannelId != -1) {
      final String _tmpInternalChannelId;
      if (_stmt.isNull(_columnIndexOfInternalChannelId)) {
        _tmpInternalChannelId = null;
      } else {
        _tmpInternalChannelId = _stmt.getText(_columnIndexOfInternalChannelId);
      }
      _entity.setInternalChannelId(_tmpInternalChannelId);
    }
    if (_columnIndexOfChannelType != -1) {
      final String _tmpChannelType;
      if (_stmt.isNull(_columnIndexOfChannelType)) {
        _tmpChannelType = null;
      } else {
        _tmpChannelType = _stmt.getText(_columnIndexOfChannelType);
      }
      _entity.setChannelType(_tmpChannelType);
    }
    if (_columnIndexOfDisplayName != -1) {
      final String _tmpDisplayName;
      if (_stmt.isNull(_columnIndexOfDisplayName)) {
        _tmpDisplayName = null;
      } else {
        _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
      }
      _entity.setDisplayName(_tmpDisplayName);
    }
    if (_columnIndexOfAvatarFileId != -1) {
      final String _tmpAvatarFileId;
      if (_stmt.isNull(_columnIndexOfAvatarFileId)) {
        _tmpAvatarFileId = null;
      } else {
        _tmpAvatarFileId = _stmt.getText(_columnIndexOfAvatarFileId);
      }
      _entity.setAvatarFileId(_tmpAvatarFileId);
    }
    if (_columnIndexOfMetadata != -1) {
      final String _tmp;
      if (_stmt.isNull(_columnIndexOfMetadata)) {
        _tmp = null;
      } else {
        _tmp = _stmt.getText(_columnIndexOfMetadata);
      }
      // The converter receives null when the column is NULL, and its result goes straight to the
      // setter.
      final JsonObject _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp);
      _entity.setMetadata(_tmpMetadata);
    }
    if (_columnIndexOfTags != -1) {
      final String _tmp_1;
      if (_stmt.isNull(_columnIndexOfTags)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _stmt.getText(_columnIndexOfTags);
      }
      // Tags are stored as one text value and parsed here; a NULL column passes null to the
      // converter.
      final AmityTags _tmpTags = __ekoTagsTypeConverter.stringToEkoTags(_tmp_1);
      _entity.setTags(_tmpTags);
    }
    if (_columnIndexOfMemberCount != -1) {
      final int _tmpMemberCount;
      // Integer columns skip the NULL check, and SQLite reads NULL as 0; the long is narrowed to
      // int, which keeps only the low 32 bits, so 4294967301 becomes 5.
      _tmpMemberCount = (int) (_stmt.getLong(_columnIndexOfMemberCount));
      _entity.setMemberCount(_tmpMemberCount);
    }
    if (_columnIndexOfModeratorMemberCount != -1) {
      final int _tmpModeratorMemberCount;
      _tmpModeratorMemberCount = (int) (_stmt.getLong(_columnIndexOfModeratorMemberCount));
      _entity.setModeratorMemberCount(_tmpModeratorMemberCount);
    }
    if (_columnIndexOfMessageCount != -1) {
      final int _tmpMessageCount;
      _tmpMessageCount = (int) (_stmt.getLong(_columnIndexOfMessageCount));
      _entity.setMessageCount(_tmpMessageCount);
    }
    if (_columnIndexOfIsRateLimited != -1) {
      final boolean _tmpIsRateLimited;
      final int _tmp_2;
      _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRateLimited));
      // Booleans are stored as integers and any non-zero value counts as true: 1 or 7 give true,
      // while 0 or NULL give false.
      _tmpIsRateLimited = _tmp_2 != 0;
      _entity.setRateLimited(_tmpIsRateLimited);
    }
    if (_columnIndexOfIsMuted != -1) {
      final boolean _tmpIsMuted;
      final int _tmp_3;
      _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsMuted));
      _tmpIsMuted = _tmp_3 != 0;
      _entity.setMuted(_tmpIsMuted);
    }
    if (_columnIndexOfIsDeleted != -1) {
      final boolean _tmpIsDeleted;
      final int _tmp_4;
      _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
      _tmpIsDeleted = _tmp_4 != 0;
      _entity.setDeleted(_tmpIsDeleted);
    }
    if (_columnIndexOfLastActivity != -1) {
      final String _tmp_5;
      if (_stmt.isNull(_columnIndexOfLastActivity)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = _stmt.getText(_columnIndexOfLastActivity);
      }
      // Date-time columns are stored as text and parsed by the shared converter; a NULL column
      // passes null to it.
      final DateTime _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
      _entity.setLastActivity(_tmpLastActivity);
    }
    if (_columnIndexOfLastMessageAt != -1) {
      final String _tmp_6;
      if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = _stmt.getText(_columnIndexOfLastMessageAt);
      }
      final DateTime _tmpLastMessageAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
      _entity.setLastMessageAt(_tmpLastMessageAt);
    }
    if (_columnIndexOfPath != -1) {
      final String _tmpPath;
      if (_stmt.isNull(_columnIndexOfPath)) {
        _tmpPath = null;
      } else {
        _tmpPath = _stmt.getText(_columnIndexOfPath);
      }
      _entity.setPath(_tmpPath);
    }
    if (_columnIndexOfChannelMarkerHash != -1) {
      final int _tmpChannelMarkerHash;
      // The marker hash is read like the counts, so a NULL column gives 0.
      _tmpChannelMarkerHash = (int) (_stmt.getLong(_columnIndexOfChannelMarkerHash));
      _entity.setChannelMarkerHash(_tmpChannelMarkerHash);
    }
    if (_columnIndexOfMessagePreviewId != -1) {
      final String _tmpMessagePreviewId;
      if (_stmt.isNull(_columnIndexOfMessagePreviewId)) {
        _tmpMessagePreviewId = null;
      } else {
        _tmpMessagePreviewId = _stmt.getText(_columnIndexOfMessagePreviewId);
      }
      _entity.setMessagePreviewId(_tmpMessagePreviewId);
    }
    if (_columnIndexOfPinnedMessage != -1) {
      final String _tmp_7;
      if (_stmt.isNull(_columnIndexOfPinnedMessage)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = _stmt.getText(_columnIndexOfPinnedMessage);
      }
      // pinnedMessage uses the same JSON converter as metadata, so both columns follow one storage
      // format.
      final JsonObject _tmpPinnedMessage = __jsonObjectTypeConverter.stringToJsonObject(_tmp_7);
      _entity.setPinnedMessage(_tmpPinnedMessage);
    }
    if (_columnIndexOfIsPublic != -1) {
      final boolean _tmpIsPublic;
      final int _tmp_8;
      _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsPublic));
      _tmpIsPublic = _tmp_8 != 0;
      // Same integer-to-boolean rule as the other flags.
      _entity.setPublic(_tmpIsPublic);
    }
    if (_columnIndexOfAttachedToPostId != -1) {
      final String _tmpAttachedToPostId;
      if (_stmt.isNull(_columnIndexOfAttachedToPostId)) {
        _tmpAttachedToPostId = null;
      } else {
        _tmpAttachedToPostId = _stmt.getText(_columnIndexOfAttachedToPostId);
      }
      _entity.setAttachedToPostId(_tmpAttachedToPostId);
    }
    if (_columnIndexOfAttachedToVideoStreamId != -1) {
      final String _tmpAttachedToVideoStreamId;
      if (_stmt.isNull(_columnIndexOfAttachedToVideoStreamId)) {
        _tmpAttachedToVideoStreamId = null;
      } else {
        _tmpAttachedToVideoStreamId = _stmt.getText(_columnIndexOfAttachedToVideoStreamId);
      }
      _entity.setAttachedToVideoStreamId(_tmpAttachedToVideoStreamId);
    }
    // notificationMode stays as raw text here; nothing in this mapper checks its value.
    if (_columnIndexOfNotificationMode != -1) {
      final String _tmpNotificationMode;
      if (_stmt.isNull(_columnIndexOfNotificationMode)) {
        _tmpNotificationMode = null;
      } else {
        _tmpNotificationMode = _stmt.getText(_columnIndexOfNotificationMode);
      }
      _entity.setNotificationMode(_tmpNotificationMode);
    }
    if (_columnIndexOfCreatedAt != -1) {
      final String _tmp_9;
      if (_stmt.isNull(_columnIndexOfCreatedAt)) {
        _tmp_9 = null;
      } else {
        _tmp_9 = _stmt.getText(_columnIndexOfCreatedAt);
      }
      // createdAt, updatedAt and expiresAt each go through the same converter call, so they all
      // share one stored date format.
      final DateTime _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_9);
      _entity.setCreatedAt(_tmpCreatedAt);
    }
    if (_columnIndexOfUpdatedAt != -1) {
      final String _tmp_10;
      if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
        _tmp_10 = null;
      } else {
        _tmp_10 = _stmt.getText(_columnIndexOfUpdatedAt);
      }
      final DateTime _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_10);
      _entity.setUpdatedAt(_tmpUpdatedAt);
    }
    if (_columnIndexOfExpiresAt != -1) {
      final String _tmp_11;
      if (_stmt.isNull(_columnIndexOfExpiresAt)) {
        _tmp_11 = null;
      } else {
        _tmp_11 = _stmt.getText(_columnIndexOfExpiresAt);
      }
      final DateTime _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_11);
      _entity.setExpiresAt(_tmpExpiresAt);
    }
    // Returns the entity even when no known column was present, in which case it holds only its
    // constructor defaults.
    return _entity;
  }
}
