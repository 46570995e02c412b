/*
 * Stores channel rows in a local SQLite table named channel and reads them back, sometimes joined
 * with the membership and extra tables. Whole-row writes go through three entity adapters built in
 * the constructor: insert-or-replace, delete by channelId, and update by channelId. Other methods
 * run their own SQL, either patching single columns or reading narrow projections. Flowable reads
 * are registered with Room's invalidation tracking for the tables they name and re-run after
 * writes to those tables; the other reads run once and block the caller. Every write here runs in
 * a write transaction, and JSON, tag and DateTime values are stored as text through three shared
 * converter instances.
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

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags;
import com.syvavia.ekosdk.EkoChannelExtra;
import com.syvavia.ekosdk.EkoChannelWithMembershipAndExtra;
import com.syvavia.ekosdk.internal.EkoChannelEntity;
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.data.model.ChannelActivityTimestamps;
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Concrete DAO for the channel table. It fills in EkoChannelDao's abstract query and write methods
 * with explicit statement binding. It also overrides several of the superclass's concrete methods,
 * only to run their bodies inside a transaction. The suppressed warnings cover unchecked generic
 * use and deprecated APIs used by that binding code.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EkoChannelDao_Impl extends EkoChannelDao {
  // Source of every connection used here. Each method passes it to DBUtil.performBlocking or
  // RxRoom.createFlowable instead of holding a connection, so connection lifetime and thread
  // confinement stay with Room.
  private final RoomDatabase db;

  // Writes a full channel row with INSERT OR REPLACE. Both insertImpl overloads use it, so single
  // and list inserts bind the 26 columns identically.
  private final EntityInsertAdapter<EkoChannelEntity> insertAdapter;

  // Converts the metadata and pinnedMessage JSON objects to text and back. The same instance
  // serves the writes and every read path, so text written by jsonObjectToString is exactly what
  // stringToJsonObject later parses.
  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  // Converts the tags column between its tag object and a single text value. Both write adapters
  // use it on write, and each full-row mapper uses it on read.
  private final EkoTagsTypeConverter __ekoTagsTypeConverter = new EkoTagsTypeConverter();

  // Converts DateTime values to text and back for the five timestamp columns, for the now argument
  // of getLatestChannelImpl and for updateActivityTimestampsImpl. Because of this, comparisons
  // such as updatedAt > now run on the text this converter produces, not on instants.
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  // Deletes the row that matches the passed entity's channelId. The entity's other fields are not
  // read.
  private final EntityDeleteOrUpdateAdapter<EkoChannelEntity> deleteAdapter;

  // Rewrites all 26 columns of the row whose channelId matches the entity's. OR ABORT makes a
  // constraint clash fail the statement and throw, rather than replace another row.
  private final EntityDeleteOrUpdateAdapter<EkoChannelEntity> updateAdapter;

  // Builds the three adapters once for each DAO instance. Each anonymous adapter supplies its SQL
  // text and a bind method, and its parameter positions must stay in step with that text.
  public EkoChannelDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    // The insert adapter's bind method is run once for each entity passed to insert, reusing the
    // statement built from createQuery.
    this.insertAdapter = new EntityInsertAdapter<EkoChannelEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // This column order fixes bind positions 1 to 26 below. Adding or moving a column means
        // renumbering every bind here and in the update adapter. On a clash with an existing row
        // keyed by channelId, SQLite deletes the old row and inserts this one. As a result, every
        // column is overwritten, including any the caller left null.
        return "INSERT OR REPLACE INTO `channel` (`channelId`,`internalChannelId`,`channelType`,`displayName`,`avatarFileId`,`metadata`,`tags`,`memberCount`,`moderatorMemberCount`,`messageCount`,`isRateLimited`,`isMuted`,`isDeleted`,`lastActivity`,`lastMessageAt`,`path`,`channelMarkerHash`,`messagePreviewId`,`pinnedMessage`,`isPublic`,`attachedToPostId`,`attachedToVideoStreamId`,`notificationMode`,`createdAt`,`updatedAt`,`expiresAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the entity into positions 1 to 26 in column order. Nullable text fields bind SQL
      // NULL instead of passing null to bindText. Primitive counts and flags bind directly, with
      // no null case.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EkoChannelEntity entity) {
        // channelId takes position 1. A null id is stored as NULL here, not rejected.
        if (entity.getChannelId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getChannelId());
        }
        if (entity.getInternalChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getInternalChannelId());
        }
        if (entity.getChannelType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getChannelType());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDisplayName());
        }
        if (entity.getAvatarFileId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getAvatarFileId());
        }
        // Metadata is stored as JSON text. Whenever the converter yields null, the column gets
        // NULL instead of text.
        final String _tmp = __jsonObjectTypeConverter.jsonObjectToString(entity.getMetadata());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp);
        }
        // Tags pass through their own converter into column 7, with the same null-to-NULL rule.
        final String _tmp_1 = __ekoTagsTypeConverter.ekoTagsToString(entity.getTags());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp_1);
        }
        // The three counts are Java ints widened to SQLite integers. The readers narrow them back
        // with an int cast.
        statement.bindLong(8, entity.getMemberCount());
        statement.bindLong(9, entity.getModeratorMemberCount());
        statement.bindLong(10, entity.getMessageCount());
        // SQLite has no boolean type, so flags are stored as 1 for true and 0 for false. The
        // readers treat any non-zero value as true.
        final int _tmp_2 = entity.isRateLimited() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        final int _tmp_3 = entity.isMuted() ? 1 : 0;
        statement.bindLong(12, _tmp_3);
        final int _tmp_4 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(13, _tmp_4);
        // Timestamps are stored as converter text. lastActivity and lastMessageAt sit at positions
        // 14 and 15; createdAt, updatedAt and expiresAt sit at 24 to 26.
        final String _tmp_5 = __dateTimeTypeConverter.dateTimeToString(entity.getLastActivity());
        if (_tmp_5 == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, _tmp_5);
        }
        final String _tmp_6 = __dateTimeTypeConverter.dateTimeToString(entity.getLastMessageAt());
        if (_tmp_6 == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, _tmp_6);
        }
        if (entity.getPath() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getPath());
        }
        // The marker hash is a primitive int, so it always binds a number and this path never
        // writes NULL to that column.
        statement.bindLong(17, entity.getChannelMarkerHash());
        if (entity.getMessagePreviewId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getMessagePreviewId());
        }
        // pinnedMessage uses the same JSON converter as metadata and lands in column 19, as text
        // or NULL.
        final String _tmp_7 = __jsonObjectTypeConverter.jsonObjectToString(entity.getPinnedMessage());
        if (_tmp_7 == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, _tmp_7);
        }
        // isPublic uses the same 1/0 encoding as the other flags, at position 20.
        final int _tmp_8 = entity.isPublic() ? 1 : 0;
        statement.bindLong(20, _tmp_8);
        if (entity.getAttachedToPostId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getAttachedToPostId());
        }
        if (entity.getAttachedToVideoStreamId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getAttachedToVideoStreamId());
        }
        // notificationMode is stored as its raw text, with no converter in between.
        if (entity.getNotificationMode() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getNotificationMode());
        }
        final String _tmp_9 = __dateTimeTypeConverter.dateTimeToString(entity.getCreatedAt());
        if (_tmp_9 == null) {
          statement.bindNull(24);
        } else {
          statement.bindText(24, _tmp_9);
        }
        final String _tmp_10 = __dateTimeTypeConverter.dateTimeToString(entity.getUpdatedAt());
        if (_tmp_10 == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, _tmp_10);
        }
        // expiresAt is the last of the 26 placeholders, and nothing follows it in the INSERT.
        final String _tmp_11 = __dateTimeTypeConverter.dateTimeToString(entity.getExpiresAt());
        if (_tmp_11 == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, _tmp_11);
        }
      }
    };
    // Delete adapter: handle and handleMultiple bind one entity at a time into this
    // single-placeholder statement.
    this.deleteAdapter = new EntityDeleteOrUpdateAdapter<EkoChannelEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on channelId alone, which is the column Room uses as this entity's key for
        // delete and update.
        return "DELETE FROM `channel` WHERE `channelId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EkoChannelEntity entity) {
        // A null channelId binds NULL. Since NULL = NULL is not true in SQL, no row is deleted in
        // that case.
        if (entity.getChannelId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getChannelId());
        }
      }
    };
    // Update adapter: used only by updateImpl. It sets every column, so a partially filled entity
    // overwrites the stored values with whatever it holds.
    this.updateAdapter = new EntityDeleteOrUpdateAdapter<EkoChannelEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Positions 1 to 26 set every column in the same order as the insert, and position 27 is
        // the WHERE key. Setting channelId to the same value it is matched on leaves the key
        // unchanged. If no row has that channelId, nothing changes and no error is raised.
        return "UPDATE OR ABORT `channel` SET `channelId` = ?,`internalChannelId` = ?,`channelType` = ?,`displayName` = ?,`avatarFileId` = ?,`metadata` = ?,`tags` = ?,`memberCount` = ?,`moderatorMemberCount` = ?,`messageCount` = ?,`isRateLimited` = ?,`isMuted` = ?,`isDeleted` = ?,`lastActivity` = ?,`lastMessageAt` = ?,`path` = ?,`channelMarkerHash` = ?,`messagePreviewId` = ?,`pinnedMessage` = ?,`isPublic` = ?,`attachedToPostId` = ?,`attachedToVideoStreamId` = ?,`notificationMode` = ?,`createdAt` = ?,`updatedAt` = ?,`expiresAt` = ? WHERE `channelId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EkoChannelEntity entity) {
        // Bind steps 1 to 26 mirror the insert adapter's bind exactly. A change to one must be
        // copied to the other, or values will land in the wrong columns.
        if (entity.getChannelId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getChannelId());
        }
        if (entity.getInternalChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getInternalChannelId());
        }
        if (entity.getChannelType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getChannelType());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDisplayName());
        }
        if (entity.getAvatarFileId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getAvatarFileId());
        }
        final String _tmp = __jsonObjectTypeConverter.jsonObjectToString(entity.getMetadata());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp);
        }
        final String _tmp_1 = __ekoTagsTypeConverter.ekoTagsToString(entity.getTags());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp_1);
        }
        statement.bindLong(8, entity.getMemberCount());
        statement.bindLong(9, entity.getModeratorMemberCount());
        statement.bindLong(10, entity.getMessageCount());
        final int _tmp_2 = entity.isRateLimited() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        final int _tmp_3 = entity.isMuted() ? 1 : 0;
        statement.bindLong(12, _tmp_3);
        final int _tmp_4 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(13, _tmp_4);
        final String _tmp_5 = __dateTimeTypeConverter.dateTimeToString(entity.getLastActivity());
        if (_tmp_5 == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, _tmp_5);
        }
        final String _tmp_6 = __dateTimeTypeConverter.dateTimeToString(entity.getLastMessageAt());
        if (_tmp_6 == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, _tmp_6);
        }
        if (entity.getPath() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getPath());
        }
        statement.bindLong(17, entity.getChannelMarkerHash());
        if (entity.getMessagePreviewId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getMessagePreviewId());
        }
        final String _tmp_7 = __jsonObjectTypeConverter.jsonObjectToString(entity.getPinnedMessage());
        if (_tmp_7 == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, _tmp_7);
        }
        final int _tmp_8 = entity.isPublic() ? 1 : 0;
        statement.bindLong(20, _tmp_8);
        if (entity.getAttachedToPostId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getAttachedToPostId());
        }
        if (entity.getAttachedToVideoStreamId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getAttachedToVideoStreamId());
        }
        if (entity.getNotificationMode() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getNotificationMode());
        }
        final String _tmp_9 = __dateTimeTypeConverter.dateTimeToString(entity.getCreatedAt());
        if (_tmp_9 == null) {
          statement.bindNull(24);
        } else {
          statement.bindText(24, _tmp_9);
        }
        final String _tmp_10 = __dateTimeTypeConverter.dateTimeToString(entity.getUpdatedAt());
        if (_tmp_10 == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, _tmp_10);
        }
        final String _tmp_11 = __dateTimeTypeConverter.dateTimeToString(entity.getExpiresAt());
        if (_tmp_11 == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, _tmp_11);
        }
        // channelId is bound a second time, at position 27, for the WHERE clause. With a null id
        // no row matches, so nothing is updated.
        if (entity.getChannelId() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getChannelId());
        }
      }
    };
  }

  // Single-entity insert through insertAdapter. It replaces any row with the same channelId.
  @Override
  public void insertImpl(final EkoChannelEntity object) {
    // Rejects a null entity before any connection is taken, so a bad call opens no transaction.
    if (object == null) {
      throw new NullPointerException();
    }
    // The flags ask for a writable connection, not a read-only one, and wrap the work in a
    // transaction. The lambda's null return value is discarded.
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      insertAdapter.insert(_connection, object);
      return null;
    });
  }

  // List insert through the same adapter.
  @Override
  public void insertImpl(final List<? extends EkoChannelEntity> objects) {
    if (objects == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // The whole list goes through one prepared statement on one connection, inside one
      // transaction, so an exception part-way through rolls back the earlier rows. An empty list
      // performs no inserts.
      insertAdapter.insert(_connection, objects);
      return null;
    });
  }

  // Deletes one channel row by the entity's channelId.
  @Override
  public void delete(final EkoChannelEntity object) {
    // Null guard that matches the insert methods. The delete runs only for a non-null entity.
    if (object == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // Runs the DELETE bound to this entity's channelId. A row that is already gone is not an
      // error.
      deleteAdapter.handle(_connection, object);
      return null;
    });
  }

  // List delete. All rows are removed inside one transaction.
  @Override
  public void delete(final List<? extends EkoChannelEntity> objects) {
    if (objects == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // Deletes each listed entity by channelId. A duplicate entry just finds no row the second
      // time.
      deleteAdapter.handleMultiple(_connection, objects);
      return null;
    });
  }

  // Full-row update of an existing channel, matched by channelId.
  @Override
  public void updateImpl(final EkoChannelEntity object) {
    // Null guard. After it, the update adapter rewrites the row that has the entity's channelId.
    if (object == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // Any column the entity holds as null becomes NULL in the row, because the update sets all
      // 26 columns.
      updateAdapter.handle(_connection, object);
      return null;
    });
  }

  // Wraps the superclass's single-channel insert. Everything that body does runs inside one write
  // transaction opened here.
  @Override
  public void insert(final EkoChannelEntity channel) {
    // The flags are the same as for the adapter writes: writable, transactional. The channel is
    // passed through unchanged.
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      super.insert(channel);
      // The block is typed as a Kotlin function, so it returns Unit.INSTANCE where the
      // adapter-based methods return null. The caller ignores either value.
      return kotlin.Unit.INSTANCE;
    });
  }

  // List form of the transactional wrapper around the superclass insert.
  @Override
  public void insert(final List<? extends EkoChannelEntity> channels) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      // The superclass body for the whole list runs within the one transaction opened here.
      super.insert(channels);
      return kotlin.Unit.INSTANCE;
    });
  }

  // Wraps the superclass update so all of its steps run in one transaction.
  @Override
  public void update(final EkoChannelEntity channel) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      super.update(channel);
      return kotlin.Unit.INSTANCE;
    });
  }

  // Passes the channel id, the time and both flags unchanged to the superclass body, inside one
  // write transaction.
  @Override
  public void updateActivityTimestamps(final String channelId, final DateTime at,
      final boolean lastActivity, final boolean lastMessageAt) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      super.updateActivityTimestamps(channelId,at,lastActivity,lastMessageAt);
      return kotlin.Unit.INSTANCE;
    });
  }

  // Same wrapping for confirmOwnMessage. Both times go to the superclass unchanged.
  @Override
  public void confirmOwnMessage(final String channelId, final DateTime localAt,
      final DateTime serverAt) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      super.confirmOwnMessage(channelId,localAt,serverAt);
      return kotlin.Unit.INSTANCE;
    });
  }

  // Wraps the superclass deleteById in a transaction. deleteByIdImpl further down holds the
  // single-statement DELETE.
  @Override
  public void deleteById(final String channelId) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      super.deleteById(channelId);
      return kotlin.Unit.INSTANCE;
    });
  }

  // Wraps the superclass clean-up in one transaction, so its steps take effect together or not at
  // all.
  @Override
  public void deleteAllLocallyInactiveChannelsAndUpdateAllActiveChannelsToNotReading() {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      super.deleteAllLocallyInactiveChannelsAndUpdateAllActiveChannelsToNotReading();
      return kotlin.Unit.INSTANCE;
    });
  }

  // Streams the channels for one user and membership value. Each channel carries that user's
  // membership counters and the local extra counters. The query re-runs whenever channel,
  // channel_membership or channel_extra changes.
  @Override
  public Flowable<List<EkoChannelWithMembershipAndExtra>> getAllJoinedChannelsImpl(
      final String userId, final String membership) {
    // The inner joins on channelId mean a channel appears only if it has both a membership row for
    // userId and an extra row. The subquery selects channels that have a membership row with the
    // given membership value, and the outer condition keeps userId's membership row. The aliased
    // columns keep the membership and extra segment names apart, and they feed the embedded
    // objects built below.
    final String _sql = "SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId in (SELECT channelId from channel_membership where membership = ?) and channel_membership.userId = ?";
    // The table array lists every table the query reads, so a write to any of them triggers a
    // re-query. Leaving one out would leave the stream stale after changes to that table. The
    // false argument means the query runs outside a transaction.
    return RxRoom.createFlowable(db, false, new String[] {"channel",
        "channel_membership","channel_extra"}, (_connection) -> {
      // The statement is prepared anew on each re-run and closed in the finally block, so a read
      // that throws still releases it.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Positions follow the SQL text, not the parameter list: membership is placeholder 1 and
        // userId is placeholder 2.
        if (membership == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, membership);
        }
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        // Column positions are looked up by name once per run. A missing name throws instead of
        // reading the wrong column, so the select list must keep these names.
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfInternalChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "internalChannelId");
        final int _columnIndexOfChannelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarFileId");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memberCount");
        final int _columnIndexOfModeratorMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moderatorMemberCount");
        final int _columnIndexOfMessageCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageCount");
        final int _columnIndexOfIsRateLimited = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRateLimited");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivity");
        final int _columnIndexOfLastMessageAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageAt");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfChannelMarkerHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelMarkerHash");
        final int _columnIndexOfMessagePreviewId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messagePreviewId");
        final int _columnIndexOfPinnedMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinnedMessage");
        final int _columnIndexOfIsPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPublic");
        final int _columnIndexOfAttachedToPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToPostId");
        final int _columnIndexOfAttachedToVideoStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToVideoStreamId");
        final int _columnIndexOfNotificationMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationMode");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        // The four aliased columns are found by their alias names. Renaming an alias in the SQL
        // needs the same change here.
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership_readToSegment");
        final int _columnIndexOfLocalReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_localReadToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership_lastMentionedSegment");
        final int _columnIndexOfLocalLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_localLastMentionedSegment");
        final List<EkoChannelWithMembershipAndExtra> _result = new ArrayList<EkoChannelWithMembershipAndExtra>();
        // Builds one object per result row. With no rows, the emitted list is empty, not null.
        while (_stmt.step()) {
          final EkoChannelWithMembershipAndExtra _item;
          final ChannelMembershipEntity _tmpChannelMembership;
          // The membership object is left null only when both of its columns are NULL. If only one
          // is NULL, the object is still built and that column reads as 0, since SQLite returns 0
          // for an integer read of NULL. For example, readToSegment NULL with lastMentionedSegment
          // 7 gives 0 and 7.
          if (_stmt.isNull(_columnIndexOfReadToSegment) && _stmt.isNull(_columnIndexOfLastMentionedSegment)) {
            _tmpChannelMembership = null;
          } else {
            _tmpChannelMembership = new ChannelMembershipEntity();
            final int _tmpReadToSegment;
            // Read as a 64-bit integer and narrowed to the int the setter takes.
            _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
            _tmpChannelMembership.setReadToSegment(_tmpReadToSegment);
            final int _tmpLastMentionedSegment;
            _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
            _tmpChannelMembership.setLastMentionedSegment(_tmpLastMentionedSegment);
          }
          final EkoChannelExtra _tmpChannelExtra;
          // Same all-NULL test for the local extra counters, using the two extra_ aliases.
          if (_stmt.isNull(_columnIndexOfLocalReadToSegment) && _stmt.isNull(_columnIndexOfLocalLastMentionedSegment)) {
            _tmpChannelExtra = null;
          } else {
            // The extra object is created with a null constructor argument, and only its two local
            // counters are filled from this row.
            _tmpChannelExtra = new EkoChannelExtra(null);
            final int _tmpLocalReadToSegment;
            _tmpLocalReadToSegment = (int) (_stmt.getLong(_columnIndexOfLocalReadToSegment));
            _tmpChannelExtra.setLocalReadToSegment(_tmpLocalReadToSegment);
            final int _tmpLocalLastMentionedSegment;
            _tmpLocalLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLocalLastMentionedSegment));
            _tmpChannelExtra.setLocalLastMentionedSegment(_tmpLocalLastMentionedSegment);
          }
          // Channel fields are copied column by column into the combined object. The embedded
          // membership and extra are attached only after every column has been read.
          _item = new EkoChannelWithMembershipAndExtra();
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _item.setChannelId(_tmpChannelId);
          final String _tmpInternalChannelId;
          if (_stmt.isNull(_columnIndexOfInternalChannelId)) {
            _tmpInternalChannelId = null;
          } else {
            _tmpInternalChannelId = _stmt.getText(_columnIndexOfInternalChannelId);
          }
          _item.setInternalChannelId(_tmpInternalChannelId);
          final String _tmpChannelType;
          if (_stmt.isNull(_columnIndexOfChannelType)) {
            _tmpChannelType = null;
          } else {
            _tmpChannelType = _stmt.getText(_columnIndexOfChannelType);
          }
          _item.setChannelType(_tmpChannelType);
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          _item.setDisplayName(_tmpDisplayName);
          final String _tmpAvatarFileId;
          if (_stmt.isNull(_columnIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _stmt.getText(_columnIndexOfAvatarFileId);
          }
          _item.setAvatarFileId(_tmpAvatarFileId);
          final JsonObject _tmpMetadata;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfMetadata);
          }
          // The metadata text, or null when the column is NULL, goes to the converter. Whatever
          // comes back, including null, is stored unchanged.
          _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp);
          _item.setMetadata(_tmpMetadata);
          final AmityTags _tmpTags;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __ekoTagsTypeConverter.stringToEkoTags(_tmp_1);
          _item.setTags(_tmpTags);
          final int _tmpMemberCount;
          // Counts come back as long and are cast to int for the setters.
          _tmpMemberCount = (int) (_stmt.getLong(_columnIndexOfMemberCount));
          _item.setMemberCount(_tmpMemberCount);
          final int _tmpModeratorMemberCount;
          _tmpModeratorMemberCount = (int) (_stmt.getLong(_columnIndexOfModeratorMemberCount));
          _item.setModeratorMemberCount(_tmpModeratorMemberCount);
          final int _tmpMessageCount;
          _tmpMessageCount = (int) (_stmt.getLong(_columnIndexOfMessageCount));
          _item.setMessageCount(_tmpMessageCount);
          final boolean _tmpIsRateLimited;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRateLimited));
          // Any non-zero stored value reads as true, and 0 reads as false.
          _tmpIsRateLimited = _tmp_2 != 0;
          _item.setRateLimited(_tmpIsRateLimited);
          final boolean _tmpIsMuted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp_3 != 0;
          _item.setMuted(_tmpIsMuted);
          final boolean _tmpIsDeleted;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_4 != 0;
          _item.setDeleted(_tmpIsDeleted);
          final DateTime _tmpLastActivity;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfLastActivity)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastActivity);
          }
          // Timestamp text goes back through the converter that wrote it. A NULL column passes
          // null in.
          _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _item.setLastActivity(_tmpLastActivity);
          final DateTime _tmpLastMessageAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfLastMessageAt);
          }
          _tmpLastMessageAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _item.setLastMessageAt(_tmpLastMessageAt);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _item.setPath(_tmpPath);
          final int _tmpChannelMarkerHash;
          _tmpChannelMarkerHash = (int) (_stmt.getLong(_columnIndexOfChannelMarkerHash));
          _item.setChannelMarkerHash(_tmpChannelMarkerHash);
          final String _tmpMessagePreviewId;
          if (_stmt.isNull(_columnIndexOfMessagePreviewId)) {
            _tmpMessagePreviewId = null;
          } else {
            _tmpMessagePreviewId = _stmt.getText(_columnIndexOfMessagePreviewId);
          }
          _item.setMessagePreviewId(_tmpMessagePreviewId);
          final JsonObject _tmpPinnedMessage;
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfPinnedMessage)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfPinnedMessage);
          }
          _tmpPinnedMessage = __jsonObjectTypeConverter.stringToJsonObject(_tmp_7);
          _item.setPinnedMessage(_tmpPinnedMessage);
          final boolean _tmpIsPublic;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsPublic));
          _tmpIsPublic = _tmp_8 != 0;
          _item.setPublic(_tmpIsPublic);
          final String _tmpAttachedToPostId;
          if (_stmt.isNull(_columnIndexOfAttachedToPostId)) {
            _tmpAttachedToPostId = null;
          } else {
            _tmpAttachedToPostId = _stmt.getText(_columnIndexOfAttachedToPostId);
          }
          _item.setAttachedToPostId(_tmpAttachedToPostId);
          final String _tmpAttachedToVideoStreamId;
          if (_stmt.isNull(_columnIndexOfAttachedToVideoStreamId)) {
            _tmpAttachedToVideoStreamId = null;
          } else {
            _tmpAttachedToVideoStreamId = _stmt.getText(_columnIndexOfAttachedToVideoStreamId);
          }
          _item.setAttachedToVideoStreamId(_tmpAttachedToVideoStreamId);
          final String _tmpNotificationMode;
          if (_stmt.isNull(_columnIndexOfNotificationMode)) {
            _tmpNotificationMode = null;
          } else {
            _tmpNotificationMode = _stmt.getText(_columnIndexOfNotificationMode);
          }
          _item.setNotificationMode(_tmpNotificationMode);
          final DateTime _tmpCreatedAt;
          final String _tmp_9;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_9);
          _item.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_10;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_10);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_11;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_11);
          _item.setExpiresAt(_tmpExpiresAt);
          // The embedded membership and extra are attached last. Each may be null under the
          // both-NULL tests above.
          _item.setChannelMembership(_tmpChannelMembership);
          _item.setChannelExtra(_tmpChannelExtra);
          _result.add(_item);
        }
        // This list becomes the stream's next emission.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Streams the single most recently updated channel that passes a set of optional filters and has
  // updatedAt after now. It skips ids recorded for the given hash and nonce.
  @Override
  public Flowable<EkoChannelEntity> getLatestChannelImpl(final String[] types,
      final boolean isFilterByMemberships, final String userId, final String[] memberships,
      final boolean isIncludingTags, final String[] includingTags, final boolean isExcludingTags,
      final String[] excludingTags, final Boolean isDeleted, final boolean excludeArchived,
      final int hash, final int nonce, final DateTime now) {
    // Builds the SQL when the method is called, because the four array arguments need a variable
    // number of placeholders. The text is fixed before the Flowable is created, so every later
    // re-run reuses it with the same array lengths.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * from channel where channel.channelType in (");
    // types.length sizes the first placeholder group. A null array throws here, before any query
    // runs.
    final int _inputSize = types.length;
    // appendPlaceholders writes n comma-separated question marks; for example, 3 gives ?,?,?. With
    // 0 it writes nothing, which leaves an empty IN () list that matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Each optional filter is a CASE. When its flag is bound as true, the subquery applies.
    // Otherwise the branch tests only that channelId is not null, which lets through any row that
    // has an id.
    _stringBuilder.append(") and case when ");
    _stringBuilder.append("?");
    _stringBuilder.append(" then channel.channelId in (SELECT channelId from channel_membership where membership in (");
    // memberships.length sizes the membership IN list. The list is still built and bound even when
    // isFilterByMemberships is false.
    final int _inputSize_1 = memberships.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and userId = ");
    _stringBuilder.append("?");
    // userId limits the membership subquery to this user's rows.
    _stringBuilder.append(") else channel.channelId is not null end and case when ");
    _stringBuilder.append("?");
    _stringBuilder.append(" then channel.channelId in (SELECT channelId from channel_tag where tagName in (");
    // includingTags keeps channels that have at least one listed tag in channel_tag.
    final int _inputSize_2 = includingTags.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(")) else channel.channelId is not null end and case when ");
    _stringBuilder.append("?");
    _stringBuilder.append(" then channel.channelId not in (SELECT channelId from channel_tag where tagName in (");
    // excludingTags drops channels that have any listed tag. With an empty array, NOT IN over the
    // empty list keeps every row.
    final int _inputSize_3 = excludingTags.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_3);
    _stringBuilder.append(")) else channel.channelId is not null end and case when ");
    _stringBuilder.append("?");
    // isDeleted has three states. For null, the check is skipped, because NULL is not null is
    // false. For true or false, the stored flag is compared to 1 or 0. The value is bound twice,
    // once for the test and once for the comparison.
    _stringBuilder.append(" is not null then channel.isDeleted = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" else channel.channelId is not null end and case when ");
    _stringBuilder.append("?");
    // When excludeArchived is true, channels listed in channel_archive are dropped. Only rows
    // whose updatedAt text sorts after the bound now are kept.
    _stringBuilder.append(" then channel.channelId not in (SELECT channelId from channel_archive) else channel.channelId is not null end and channel.updatedAt > ");
    _stringBuilder.append("?");
    // Channels whose id appears in amity_paging_id for this exact hash and nonce pair are
    // excluded.
    _stringBuilder.append(" and channel.channelId not in (SELECT amity_paging_id.id from amity_paging_id where amity_paging_id.hash = (");
    _stringBuilder.append("?");
    _stringBuilder.append(") and amity_paging_id.nonce = (");
    _stringBuilder.append("?");
    // Of the remaining rows, only the one with the greatest updatedAt is returned.
    _stringBuilder.append(") ) order by channel.updatedAt  desc limit 1");
    final String _sql = _stringBuilder.toString();
    // All five tables the SQL reads are observed, so a change to any of them, including the paging
    // id table, re-evaluates the latest channel.
    return RxRoom.createFlowable(db, false, new String[] {"channel",
        "channel_membership","channel_tag","channel_archive","amity_paging_id"},
        (_connection) -> {
          final SQLiteStatement _stmt = _connection.prepare(_sql);
          try {
            // Positions come from the array lengths. Worked example with types 2, memberships 1,
            // includingTags 0 and excludingTags 3: types at 1–2, isFilterByMemberships at 3,
            // membership at 4, userId at 5, isIncludingTags at 6, isExcludingTags at 7, excluded
            // tags at 8–10, isDeleted at 11 and 12, excludeArchived at 13, now at 14, hash at 15,
            // nonce at 16.
            int _argIndex = 1;
            for (String _item : types) {
              if (_item == null) {
                _stmt.bindNull(_argIndex);
              } else {
                _stmt.bindText(_argIndex, _item);
              }
              _argIndex++;
            }
            // The index is reset explicitly after the loop, so each later position is derived from
            // the sizes rather than from how far the loop advanced.
            _argIndex = 1 + _inputSize;
            // Flags bind as 1 or 0, which CASE WHEN reads as true or false.
            final int _tmp = isFilterByMemberships ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2 + _inputSize;
            for (String _item_1 : memberships) {
              if (_item_1 == null) {
                _stmt.bindNull(_argIndex);
              } else {
                _stmt.bindText(_argIndex, _item_1);
              }
              _argIndex++;
            }
            // userId follows the membership list. A null binds NULL, and userId = NULL matches no
            // row, so with membership filtering on, no channel passes.
            _argIndex = 2 + _inputSize + _inputSize_1;
            if (userId == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, userId);
            }
            _argIndex = 3 + _inputSize + _inputSize_1;
            final int _tmp_1 = isIncludingTags ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_1);
            _argIndex = 4 + _inputSize + _inputSize_1;
            for (String _item_2 : includingTags) {
              if (_item_2 == null) {
                _stmt.bindNull(_argIndex);
              } else {
                _stmt.bindText(_argIndex, _item_2);
              }
              _argIndex++;
            }
            _argIndex = 4 + _inputSize + _inputSize_1 + _inputSize_2;
            final int _tmp_2 = isExcludingTags ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_2);
            _argIndex = 5 + _inputSize + _inputSize_1 + _inputSize_2;
            for (String _item_3 : excludingTags) {
              if (_item_3 == null) {
                _stmt.bindNull(_argIndex);
              } else {
                _stmt.bindText(_argIndex, _item_3);
              }
              _argIndex++;
            }
            _argIndex = 5 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
            final Integer _tmp_3;
            // A null Boolean stays null and binds NULL; otherwise it binds 1 or 0.
            if (isDeleted == null) {
              _tmp_3 = null;
            } else {
              _tmp_3 = isDeleted ? 1 : 0;
            }
            if (_tmp_3 == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _tmp_3);
            }
            // Second binding of the same isDeleted value, used by the equality test inside the
            // CASE.
            _argIndex = 6 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
            final Integer _tmp_4;
            if (isDeleted == null) {
              _tmp_4 = null;
            } else {
              _tmp_4 = isDeleted ? 1 : 0;
            }
            if (_tmp_4 == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _tmp_4);
            }
            // excludeArchived binds as 1 or 0 for the archive CASE.
            _argIndex = 7 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
            final int _tmp_5 = excludeArchived ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_5);
            _argIndex = 8 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
            // now goes through the DateTime converter so it compares as text against the stored
            // updatedAt values.
            final String _tmp_6 = __dateTimeTypeConverter.dateTimeToString(now);
            if (_tmp_6 == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, _tmp_6);
            }
            _argIndex = 9 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
            // hash and nonce bind as integers and are compared against the paging id table's
            // columns.
            _stmt.bindLong(_argIndex, hash);
            _argIndex = 10 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
            _stmt.bindLong(_argIndex, nonce);
            // The query selects channel.*, so the entity's columns are looked up by their plain
            // names, with no aliases.
            final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
            final int _columnIndexOfInternalChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "internalChannelId");
            final int _columnIndexOfChannelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelType");
            final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
            final int _columnIndexOfAvatarFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarFileId");
            final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
            final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
            final int _columnIndexOfMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memberCount");
            final int _columnIndexOfModeratorMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moderatorMemberCount");
            final int _columnIndexOfMessageCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageCount");
            final int _columnIndexOfIsRateLimited = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRateLimited");
            final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
            final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
            final int _columnIndexOfLastActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivity");
            final int _columnIndexOfLastMessageAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageAt");
            final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
            final int _columnIndexOfChannelMarkerHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelMarkerHash");
            final int _columnIndexOfMessagePreviewId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messagePreviewId");
            final int _columnIndexOfPinnedMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinnedMessage");
            final int _columnIndexOfIsPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPublic");
            final int _columnIndexOfAttachedToPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToPostId");
            final int _columnIndexOfAttachedToVideoStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToVideoStreamId");
            final int _columnIndexOfNotificationMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationMode");
            final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
            final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
            final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
            // The result is a bare channel entity, with no membership or extra data attached.
            final EkoChannelEntity _result;
            // Only the first row is read, and LIMIT 1 already caps the result at one row.
            if (_stmt.step()) {
              _result = new EkoChannelEntity();
              final String _tmpChannelId;
              if (_stmt.isNull(_columnIndexOfChannelId)) {
                _tmpChannelId = null;
              } else {
                _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
              }
              _result.setChannelId(_tmpChannelId);
              final String _tmpInternalChannelId;
              if (_stmt.isNull(_columnIndexOfInternalChannelId)) {
                _tmpInternalChannelId = null;
              } else {
                _tmpInternalChannelId = _stmt.getText(_columnIndexOfInternalChannelId);
              }
              _result.setInternalChannelId(_tmpInternalChannelId);
              final String _tmpChannelType;
              if (_stmt.isNull(_columnIndexOfChannelType)) {
                _tmpChannelType = null;
              } else {
                _tmpChannelType = _stmt.getText(_columnIndexOfChannelType);
              }
              _result.setChannelType(_tmpChannelType);
              final String _tmpDisplayName;
              if (_stmt.isNull(_columnIndexOfDisplayName)) {
                _tmpDisplayName = null;
              } else {
                _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
              }
              _result.setDisplayName(_tmpDisplayName);
              final String _tmpAvatarFileId;
              if (_stmt.isNull(_columnIndexOfAvatarFileId)) {
                _tmpAvatarFileId = null;
              } else {
                _tmpAvatarFileId = _stmt.getText(_columnIndexOfAvatarFileId);
              }
              _result.setAvatarFileId(_tmpAvatarFileId);
              final JsonObject _tmpMetadata;
              final String _tmp_7;
              if (_stmt.isNull(_columnIndexOfMetadata)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _stmt.getText(_columnIndexOfMetadata);
              }
              _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp_7);
              _result.setMetadata(_tmpMetadata);
              final AmityTags _tmpTags;
              final String _tmp_8;
              if (_stmt.isNull(_columnIndexOfTags)) {
                _tmp_8 = null;
              } else {
                _tmp_8 = _stmt.getText(_columnIndexOfTags);
              }
              _tmpTags = __ekoTagsTypeConverter.stringToEkoTags(_tmp_8);
              _result.setTags(_tmpTags);
              final int _tmpMemberCount;
              _tmpMemberCount = (int) (_stmt.getLong(_columnIndexOfMemberCount));
              _result.setMemberCount(_tmpMemberCount);
              final int _tmpModeratorMemberCount;
              _tmpModeratorMemberCount = (int) (_stmt.getLong(_columnIndexOfModeratorMemberCount));
              _result.setModeratorMemberCount(_tmpModeratorMemberCount);
              final int _tmpMessageCount;
              _tmpMessageCount = (int) (_stmt.getLong(_columnIndexOfMessageCount));
              _result.setMessageCount(_tmpMessageCount);
              final boolean _tmpIsRateLimited;
              final int _tmp_9;
              _tmp_9 = (int) (_stmt.getLong(_columnIndexOfIsRateLimited));
              _tmpIsRateLimited = _tmp_9 != 0;
              _result.setRateLimited(_tmpIsRateLimited);
              final boolean _tmpIsMuted;
              final int _tmp_10;
              _tmp_10 = (int) (_stmt.getLong(_columnIndexOfIsMuted));
              _tmpIsMuted = _tmp_10 != 0;
              _result.setMuted(_tmpIsMuted);
              final boolean _tmpIsDeleted;
              final int _tmp_11;
              _tmp_11 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
              _tmpIsDeleted = _tmp_11 != 0;
              _result.setDeleted(_tmpIsDeleted);
              final DateTime _tmpLastActivity;
              final String _tmp_12;
              if (_stmt.isNull(_columnIndexOfLastActivity)) {
                _tmp_12 = null;
              } else {
                _tmp_12 = _stmt.getText(_columnIndexOfLastActivity);
              }
              _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_12);
              _result.setLastActivity(_tmpLastActivity);
              final DateTime _tmpLastMessageAt;
              final String _tmp_13;
              if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
                _tmp_13 = null;
              } else {
                _tmp_13 = _stmt.getText(_columnIndexOfLastMessageAt);
              }
              _tmpLastMessageAt = __dateTimeTypeConverter.stringToDateTime(_tmp_13);
              _result.setLastMessageAt(_tmpLastMessageAt);
              final String _tmpPath;
              if (_stmt.isNull(_columnIndexOfPath)) {
                _tmpPath = null;
              } else {
                _tmpPath = _stmt.getText(_columnIndexOfPath);
              }
              _result.setPath(_tmpPath);
              final int _tmpChannelMarkerHash;
              _tmpChannelMarkerHash = (int) (_stmt.getLong(_columnIndexOfChannelMarkerHash));
              _result.setChannelMarkerHash(_tmpChannelMarkerHash);
              final String _tmpMessagePreviewId;
              if (_stmt.isNull(_columnIndexOfMessagePreviewId)) {
                _tmpMessagePreviewId = null;
              } else {
                _tmpMessagePreviewId = _stmt.getText(_columnIndexOfMessagePreviewId);
              }
              _result.setMessagePreviewId(_tmpMessagePreviewId);
              final JsonObject _tmpPinnedMessage;
              final String _tmp_14;
              if (_stmt.isNull(_columnIndexOfPinnedMessage)) {
                _tmp_14 = null;
              } else {
                _tmp_14 = _stmt.getText(_columnIndexOfPinnedMessage);
              }
              _tmpPinnedMessage = __jsonObjectTypeConverter.stringToJsonObject(_tmp_14);
              _result.setPinnedMessage(_tmpPinnedMessage);
              final boolean _tmpIsPublic;
              final int _tmp_15;
              _tmp_15 = (int) (_stmt.getLong(_columnIndexOfIsPublic));
              _tmpIsPublic = _tmp_15 != 0;
              _result.setPublic(_tmpIsPublic);
              final String _tmpAttachedToPostId;
              if (_stmt.isNull(_columnIndexOfAttachedToPostId)) {
                _tmpAttachedToPostId = null;
              } else {
                _tmpAttachedToPostId = _stmt.getText(_columnIndexOfAttachedToPostId);
              }
              _result.setAttachedToPostId(_tmpAttachedToPostId);
              final String _tmpAttachedToVideoStreamId;
              if (_stmt.isNull(_columnIndexOfAttachedToVideoStreamId)) {
                _tmpAttachedToVideoStreamId = null;
              } else {
                _tmpAttachedToVideoStreamId = _stmt.getText(_columnIndexOfAttachedToVideoStreamId);
              }
              _result.setAttachedToVideoStreamId(_tmpAttachedToVideoStreamId);
              final String _tmpNotificationMode;
              if (_stmt.isNull(_columnIndexOfNotificationMode)) {
                _tmpNotificationMode = null;
              } else {
                _tmpNotificationMode = _stmt.getText(_columnIndexOfNotificationMode);
              }
              _result.setNotificationMode(_tmpNotificationMode);
              final DateTime _tmpCreatedAt;
              final String _tmp_16;
              if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                _tmp_16 = null;
              } else {
                _tmp_16 = _stmt.getText(_columnIndexOfCreatedAt);
              }
              _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_16);
              _result.setCreatedAt(_tmpCreatedAt);
              final DateTime _tmpUpdatedAt;
              final String _tmp_17;
              if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
                _tmp_17 = null;
              } else {
                _tmp_17 = _stmt.getText(_columnIndexOfUpdatedAt);
              }
              _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_17);
              _result.setUpdatedAt(_tmpUpdatedAt);
              final DateTime _tmpExpiresAt;
              final String _tmp_18;
              if (_stmt.isNull(_columnIndexOfExpiresAt)) {
                _tmp_18 = null;
              } else {
                _tmp_18 = _stmt.getText(_columnIndexOfExpiresAt);
              }
              _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_18);
              _result.setExpiresAt(_tmpExpiresAt);
            } else {
              // With no matching row, the block returns null instead of an entity.
              _result = null;
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  // Streams one channel by id with its membership and extra counters. It re-runs when any of the
  // three joined tables changes.
  @Override
  public Flowable<EkoChannelWithMembershipAndExtra> getChannelImpl(final String channelId) {
    // channel_membership is joined on channelId with no userId filter. If several membership rows
    // exist for the channel, LIMIT 1 keeps whichever row SQLite yields first. A channel missing a
    // membership or extra row yields no result.
    final String _sql = "SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId = ? LIMIT 1";
    return RxRoom.createFlowable(db, false, new String[] {"channel",
        "channel_membership","channel_extra"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfInternalChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "internalChannelId");
        final int _columnIndexOfChannelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarFileId");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memberCount");
        final int _columnIndexOfModeratorMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moderatorMemberCount");
        final int _columnIndexOfMessageCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageCount");
        final int _columnIndexOfIsRateLimited = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRateLimited");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivity");
        final int _columnIndexOfLastMessageAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageAt");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfChannelMarkerHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelMarkerHash");
        final int _columnIndexOfMessagePreviewId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messagePreviewId");
        final int _columnIndexOfPinnedMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinnedMessage");
        final int _columnIndexOfIsPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPublic");
        final int _columnIndexOfAttachedToPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToPostId");
        final int _columnIndexOfAttachedToVideoStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToVideoStreamId");
        final int _columnIndexOfNotificationMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationMode");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership_readToSegment");
        final int _columnIndexOfLocalReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_localReadToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership_lastMentionedSegment");
        final int _columnIndexOfLocalLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_localLastMentionedSegment");
        final EkoChannelWithMembershipAndExtra _result;
        // Reads at most one row. The mapping that follows is the same as in
        // getAllJoinedChannelsImpl.
        if (_stmt.step()) {
          final ChannelMembershipEntity _tmpChannelMembership;
          if (_stmt.isNull(_columnIndexOfReadToSegment) && _stmt.isNull(_columnIndexOfLastMentionedSegment)) {
            _tmpChannelMembership = null;
          } else {
            _tmpChannelMembership = new ChannelMembershipEntity();
            final int _tmpReadToSegment;
            _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
            _tmpChannelMembership.setReadToSegment(_tmpReadToSegment);
            final int _tmpLastMentionedSegment;
            _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
            _tmpChannelMembership.setLastMentionedSegment(_tmpLastMentionedSegment);
          }
          final EkoChannelExtra _tmpChannelExtra;
          if (_stmt.isNull(_columnIndexOfLocalReadToSegment) && _stmt.isNull(_columnIndexOfLocalLastMentionedSegment)) {
            _tmpChannelExtra = null;
          } else {
            _tmpChannelExtra = new EkoChannelExtra(null);
            final int _tmpLocalReadToSegment;
            _tmpLocalReadToSegment = (int) (_stmt.getLong(_columnIndexOfLocalReadToSegment));
            _tmpChannelExtra.setLocalReadToSegment(_tmpLocalReadToSegment);
            final int _tmpLocalLastMentionedSegment;
            _tmpLocalLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLocalLastMentionedSegment));
            _tmpChannelExtra.setLocalLastMentionedSegment(_tmpLocalLastMentionedSegment);
          }
          _result = new EkoChannelWithMembershipAndExtra();
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _result.setChannelId(_tmpChannelId);
          final String _tmpInternalChannelId;
          if (_stmt.isNull(_columnIndexOfInternalChannelId)) {
            _tmpInternalChannelId = null;
          } else {
            _tmpInternalChannelId = _stmt.getText(_columnIndexOfInternalChannelId);
          }
          _result.setInternalChannelId(_tmpInternalChannelId);
          final String _tmpChannelType;
          if (_stmt.isNull(_columnIndexOfChannelType)) {
            _tmpChannelType = null;
          } else {
            _tmpChannelType = _stmt.getText(_columnIndexOfChannelType);
          }
          _result.setChannelType(_tmpChannelType);
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          _result.setDisplayName(_tmpDisplayName);
          final String _tmpAvatarFileId;
          if (_stmt.isNull(_columnIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _stmt.getText(_columnIndexOfAvatarFileId);
          }
          _result.setAvatarFileId(_tmpAvatarFileId);
          final JsonObject _tmpMetadata;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfMetadata);
          }
          _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp);
          _result.setMetadata(_tmpMetadata);
          final AmityTags _tmpTags;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __ekoTagsTypeConverter.stringToEkoTags(_tmp_1);
          _result.setTags(_tmpTags);
          final int _tmpMemberCount;
          _tmpMemberCount = (int) (_stmt.getLong(_columnIndexOfMemberCount));
          _result.setMemberCount(_tmpMemberCount);
          final int _tmpModeratorMemberCount;
          _tmpModeratorMemberCount = (int) (_stmt.getLong(_columnIndexOfModeratorMemberCount));
          _result.setModeratorMemberCount(_tmpModeratorMemberCount);
          final int _tmpMessageCount;
          _tmpMessageCount = (int) (_stmt.getLong(_columnIndexOfMessageCount));
          _result.setMessageCount(_tmpMessageCount);
          final boolean _tmpIsRateLimited;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRateLimited));
          _tmpIsRateLimited = _tmp_2 != 0;
          _result.setRateLimited(_tmpIsRateLimited);
          final boolean _tmpIsMuted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp_3 != 0;
          _result.setMuted(_tmpIsMuted);
          final boolean _tmpIsDeleted;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_4 != 0;
          _result.setDeleted(_tmpIsDeleted);
          final DateTime _tmpLastActivity;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfLastActivity)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastActivity);
          }
          _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _result.setLastActivity(_tmpLastActivity);
          final DateTime _tmpLastMessageAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfLastMessageAt);
          }
          _tmpLastMessageAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setLastMessageAt(_tmpLastMessageAt);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _result.setPath(_tmpPath);
          final int _tmpChannelMarkerHash;
          _tmpChannelMarkerHash = (int) (_stmt.getLong(_columnIndexOfChannelMarkerHash));
          _result.setChannelMarkerHash(_tmpChannelMarkerHash);
          final String _tmpMessagePreviewId;
          if (_stmt.isNull(_columnIndexOfMessagePreviewId)) {
            _tmpMessagePreviewId = null;
          } else {
            _tmpMessagePreviewId = _stmt.getText(_columnIndexOfMessagePreviewId);
          }
          _result.setMessagePreviewId(_tmpMessagePreviewId);
          final JsonObject _tmpPinnedMessage;
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfPinnedMessage)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfPinnedMessage);
          }
          _tmpPinnedMessage = __jsonObjectTypeConverter.stringToJsonObject(_tmp_7);
          _result.setPinnedMessage(_tmpPinnedMessage);
          final boolean _tmpIsPublic;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsPublic));
          _tmpIsPublic = _tmp_8 != 0;
          _result.setPublic(_tmpIsPublic);
          final String _tmpAttachedToPostId;
          if (_stmt.isNull(_columnIndexOfAttachedToPostId)) {
            _tmpAttachedToPostId = null;
          } else {
            _tmpAttachedToPostId = _stmt.getText(_columnIndexOfAttachedToPostId);
          }
          _result.setAttachedToPostId(_tmpAttachedToPostId);
          final String _tmpAttachedToVideoStreamId;
          if (_stmt.isNull(_columnIndexOfAttachedToVideoStreamId)) {
            _tmpAttachedToVideoStreamId = null;
          } else {
            _tmpAttachedToVideoStreamId = _stmt.getText(_columnIndexOfAttachedToVideoStreamId);
          }
          _result.setAttachedToVideoStreamId(_tmpAttachedToVideoStreamId);
          final String _tmpNotificationMode;
          if (_stmt.isNull(_columnIndexOfNotificationMode)) {
            _tmpNotificationMode = null;
          } else {
            _tmpNotificationMode = _stmt.getText(_columnIndexOfNotificationMode);
          }
          _result.setNotificationMode(_tmpNotificationMode);
          final DateTime _tmpCreatedAt;
          final String _tmp_9;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_9);
          _result.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_10;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_10);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_11;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_11);
          _result.setExpiresAt(_tmpExpiresAt);
          _result.setChannelMembership(_tmpChannelMembership);
          _result.setChannelExtra(_tmpChannelExtra);
        } else {
          // No joined row for this id gives null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking form of getChannelImpl, with the same SQL and mapping. It returns null when the
  // channel or either joined row is missing.
  @Override
  public EkoChannelWithMembershipAndExtra getByIdNowImpl(final String channelId) {
    final String _sql = "SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId = ? LIMIT 1";
    // The true, false flags ask for a read-only connection without a transaction. The calling
    // thread waits for the result.
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfInternalChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "internalChannelId");
        final int _columnIndexOfChannelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarFileId");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memberCount");
        final int _columnIndexOfModeratorMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moderatorMemberCount");
        final int _columnIndexOfMessageCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageCount");
        final int _columnIndexOfIsRateLimited = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRateLimited");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivity");
        final int _columnIndexOfLastMessageAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageAt");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfChannelMarkerHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelMarkerHash");
        final int _columnIndexOfMessagePreviewId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messagePreviewId");
        final int _columnIndexOfPinnedMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinnedMessage");
        final int _columnIndexOfIsPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPublic");
        final int _columnIndexOfAttachedToPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToPostId");
        final int _columnIndexOfAttachedToVideoStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToVideoStreamId");
        final int _columnIndexOfNotificationMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationMode");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership_readToSegment");
        final int _columnIndexOfLocalReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_localReadToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership_lastMentionedSegment");
        final int _columnIndexOfLocalLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_localLastMentionedSegment");
        final EkoChannelWithMembershipAndExtra _result;
        if (_stmt.step()) {
          final ChannelMembershipEntity _tmpChannelMembership;
          // Same both-NULL rule as the streaming readers for deciding whether membership is
          // attached.
          if (_stmt.isNull(_columnIndexOfReadToSegment) && _stmt.isNull(_columnIndexOfLastMentionedSegment)) {
            _tmpChannelMembership = null;
          } else {
            _tmpChannelMembership = new ChannelMembershipEntity();
            final int _tmpReadToSegment;
            _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
            _tmpChannelMembership.setReadToSegment(_tmpReadToSegment);
            final int _tmpLastMentionedSegment;
            _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
            _tmpChannelMembership.setLastMentionedSegment(_tmpLastMentionedSegment);
          }
          final EkoChannelExtra _tmpChannelExtra;
          if (_stmt.isNull(_columnIndexOfLocalReadToSegment) && _stmt.isNull(_columnIndexOfLocalLastMentionedSegment)) {
            _tmpChannelExtra = null;
          } else {
            _tmpChannelExtra = new EkoChannelExtra(null);
            final int _tmpLocalReadToSegment;
            _tmpLocalReadToSegment = (int) (_stmt.getLong(_columnIndexOfLocalReadToSegment));
            _tmpChannelExtra.setLocalReadToSegment(_tmpLocalReadToSegment);
            final int _tmpLocalLastMentionedSegment;
            _tmpLocalLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLocalLastMentionedSegment));
            _tmpChannelExtra.setLocalLastMentionedSegment(_tmpLocalLastMentionedSegment);
          }
          _result = new EkoChannelWithMembershipAndExtra();
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _result.setChannelId(_tmpChannelId);
          final String _tmpInternalChannelId;
          if (_stmt.isNull(_columnIndexOfInternalChannelId)) {
            _tmpInternalChannelId = null;
          } else {
            _tmpInternalChannelId = _stmt.getText(_columnIndexOfInternalChannelId);
          }
          _result.setInternalChannelId(_tmpInternalChannelId);
          final String _tmpChannelType;
          if (_stmt.isNull(_columnIndexOfChannelType)) {
            _tmpChannelType = null;
          } else {
            _tmpChannelType = _stmt.getText(_columnIndexOfChannelType);
          }
          _result.setChannelType(_tmpChannelType);
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          _result.setDisplayName(_tmpDisplayName);
          final String _tmpAvatarFileId;
          if (_stmt.isNull(_columnIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _stmt.getText(_columnIndexOfAvatarFileId);
          }
          _result.setAvatarFileId(_tmpAvatarFileId);
          final JsonObject _tmpMetadata;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfMetadata);
          }
          _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp);
          _result.setMetadata(_tmpMetadata);
          final AmityTags _tmpTags;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __ekoTagsTypeConverter.stringToEkoTags(_tmp_1);
          _result.setTags(_tmpTags);
          final int _tmpMemberCount;
          _tmpMemberCount = (int) (_stmt.getLong(_columnIndexOfMemberCount));
          _result.setMemberCount(_tmpMemberCount);
          final int _tmpModeratorMemberCount;
          _tmpModeratorMemberCount = (int) (_stmt.getLong(_columnIndexOfModeratorMemberCount));
          _result.setModeratorMemberCount(_tmpModeratorMemberCount);
          final int _tmpMessageCount;
          _tmpMessageCount = (int) (_stmt.getLong(_columnIndexOfMessageCount));
          _result.setMessageCount(_tmpMessageCount);
          final boolean _tmpIsRateLimited;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRateLimited));
          _tmpIsRateLimited = _tmp_2 != 0;
          _result.setRateLimited(_tmpIsRateLimited);
          final boolean _tmpIsMuted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp_3 != 0;
          _result.setMuted(_tmpIsMuted);
          final boolean _tmpIsDeleted;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_4 != 0;
          _result.setDeleted(_tmpIsDeleted);
          final DateTime _tmpLastActivity;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfLastActivity)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastActivity);
          }
          _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _result.setLastActivity(_tmpLastActivity);
          final DateTime _tmpLastMessageAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfLastMessageAt);
          }
          _tmpLastMessageAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setLastMessageAt(_tmpLastMessageAt);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _result.setPath(_tmpPath);
          final int _tmpChannelMarkerHash;
          _tmpChannelMarkerHash = (int) (_stmt.getLong(_columnIndexOfChannelMarkerHash));
          _result.setChannelMarkerHash(_tmpChannelMarkerHash);
          final String _tmpMessagePreviewId;
          if (_stmt.isNull(_columnIndexOfMessagePreviewId)) {
            _tmpMessagePreviewId = null;
          } else {
            _tmpMessagePreviewId = _stmt.getText(_columnIndexOfMessagePreviewId);
          }
          _result.setMessagePreviewId(_tmpMessagePreviewId);
          final JsonObject _tmpPinnedMessage;
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfPinnedMessage)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfPinnedMessage);
          }
          _tmpPinnedMessage = __jsonObjectTypeConverter.stringToJsonObject(_tmp_7);
          _result.setPinnedMessage(_tmpPinnedMessage);
          final boolean _tmpIsPublic;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsPublic));
          _tmpIsPublic = _tmp_8 != 0;
          _result.setPublic(_tmpIsPublic);
          final String _tmpAttachedToPostId;
          if (_stmt.isNull(_columnIndexOfAttachedToPostId)) {
            _tmpAttachedToPostId = null;
          } else {
            _tmpAttachedToPostId = _stmt.getText(_columnIndexOfAttachedToPostId);
          }
          _result.setAttachedToPostId(_tmpAttachedToPostId);
          final String _tmpAttachedToVideoStreamId;
          if (_stmt.isNull(_columnIndexOfAttachedToVideoStreamId)) {
            _tmpAttachedToVideoStreamId = null;
          } else {
            _tmpAttachedToVideoStreamId = _stmt.getText(_columnIndexOfAttachedToVideoStreamId);
          }
          _result.setAttachedToVideoStreamId(_tmpAttachedToVideoStreamId);
          final String _tmpNotificationMode;
          if (_stmt.isNull(_columnIndexOfNotificationMode)) {
            _tmpNotificationMode = null;
          } else {
            _tmpNotificationMode = _stmt.getText(_columnIndexOfNotificationMode);
          }
          _result.setNotificationMode(_tmpNotificationMode);
          final DateTime _tmpCreatedAt;
          final String _tmp_9;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_9);
          _result.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_10;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_10);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_11;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_11);
          _result.setExpiresAt(_tmpExpiresAt);
          _result.setChannelMembership(_tmpChannelMembership);
          _result.setChannelExtra(_tmpChannelExtra);
        } else {
          _result = null;
        }
        // The single mapped object, or null, goes straight back to the caller of performBlocking.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the internal id for a public channel id. It returns null when no row exists, or when
  // the internal id is NULL, empty, or equal to the public id.
  @Override
  public String getInternalChannelIdNow(final String publicChannelId) {
    // The public id is bound twice: once to find the row, and once to exclude an internal id that
    // only repeats it. For example, channelId c1 with internalChannelId c1 gives null, while
    // internalChannelId x7 gives x7. A NULL internalChannelId fails both comparisons, so it also
    // gives null.
    final String _sql = "SELECT internalChannelId from channel where channelId = ? and internalChannelId != '' and internalChannelId != ? LIMIT 1";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (publicChannelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, publicChannelId);
        }
        // The second placeholder takes publicChannelId again for the inequality check.
        _argIndex = 2;
        if (publicChannelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, publicChannelId);
        }
        final String _result;
        if (_stmt.step()) {
          // Only one column is selected, so it is read by position 0.
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          // A missing row and an excluded internal id both produce null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks up a channel row by its internal id. It returns the first match, or null.
  @Override
  public EkoChannelEntity getByInternalIdNowImpl(final String internalId) {
    // There is no ORDER BY, so if several rows share an internal id, the row returned is whichever
    // SQLite finds first.
    final String _sql = "SELECT channel.* from channel where channel.internalChannelId = ? LIMIT 1";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (internalId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, internalId);
        }
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfInternalChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "internalChannelId");
        final int _columnIndexOfChannelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarFileId");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memberCount");
        final int _columnIndexOfModeratorMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moderatorMemberCount");
        final int _columnIndexOfMessageCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageCount");
        final int _columnIndexOfIsRateLimited = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRateLimited");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivity");
        final int _columnIndexOfLastMessageAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageAt");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfChannelMarkerHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelMarkerHash");
        final int _columnIndexOfMessagePreviewId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messagePreviewId");
        final int _columnIndexOfPinnedMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinnedMessage");
        final int _columnIndexOfIsPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPublic");
        final int _columnIndexOfAttachedToPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToPostId");
        final int _columnIndexOfAttachedToVideoStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToVideoStreamId");
        final int _columnIndexOfNotificationMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationMode");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final EkoChannelEntity _result;
        // The mapping matches getLatestChannelImpl's entity mapping, reading the columns of
        // channel.* by name.
        if (_stmt.step()) {
          _result = new EkoChannelEntity();
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _result.setChannelId(_tmpChannelId);
          final String _tmpInternalChannelId;
          if (_stmt.isNull(_columnIndexOfInternalChannelId)) {
            _tmpInternalChannelId = null;
          } else {
            _tmpInternalChannelId = _stmt.getText(_columnIndexOfInternalChannelId);
          }
          _result.setInternalChannelId(_tmpInternalChannelId);
          final String _tmpChannelType;
          if (_stmt.isNull(_columnIndexOfChannelType)) {
            _tmpChannelType = null;
          } else {
            _tmpChannelType = _stmt.getText(_columnIndexOfChannelType);
          }
          _result.setChannelType(_tmpChannelType);
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          _result.setDisplayName(_tmpDisplayName);
          final String _tmpAvatarFileId;
          if (_stmt.isNull(_columnIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _stmt.getText(_columnIndexOfAvatarFileId);
          }
          _result.setAvatarFileId(_tmpAvatarFileId);
          final JsonObject _tmpMetadata;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfMetadata);
          }
          _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp);
          _result.setMetadata(_tmpMetadata);
          final AmityTags _tmpTags;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __ekoTagsTypeConverter.stringToEkoTags(_tmp_1);
          _result.setTags(_tmpTags);
          final int _tmpMemberCount;
          _tmpMemberCount = (int) (_stmt.getLong(_columnIndexOfMemberCount));
          _result.setMemberCount(_tmpMemberCount);
          final int _tmpModeratorMemberCount;
          _tmpModeratorMemberCount = (int) (_stmt.getLong(_columnIndexOfModeratorMemberCount));
          _result.setModeratorMemberCount(_tmpModeratorMemberCount);
          final int _tmpMessageCount;
          _tmpMessageCount = (int) (_stmt.getLong(_columnIndexOfMessageCount));
          _result.setMessageCount(_tmpMessageCount);
          final boolean _tmpIsRateLimited;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRateLimited));
          _tmpIsRateLimited = _tmp_2 != 0;
          _result.setRateLimited(_tmpIsRateLimited);
          final boolean _tmpIsMuted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp_3 != 0;
          _result.setMuted(_tmpIsMuted);
          final boolean _tmpIsDeleted;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_4 != 0;
          _result.setDeleted(_tmpIsDeleted);
          final DateTime _tmpLastActivity;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfLastActivity)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastActivity);
          }
          _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _result.setLastActivity(_tmpLastActivity);
          final DateTime _tmpLastMessageAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfLastMessageAt);
          }
          _tmpLastMessageAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setLastMessageAt(_tmpLastMessageAt);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _result.setPath(_tmpPath);
          final int _tmpChannelMarkerHash;
          _tmpChannelMarkerHash = (int) (_stmt.getLong(_columnIndexOfChannelMarkerHash));
          _result.setChannelMarkerHash(_tmpChannelMarkerHash);
          final String _tmpMessagePreviewId;
          if (_stmt.isNull(_columnIndexOfMessagePreviewId)) {
            _tmpMessagePreviewId = null;
          } else {
            _tmpMessagePreviewId = _stmt.getText(_columnIndexOfMessagePreviewId);
          }
          _result.setMessagePreviewId(_tmpMessagePreviewId);
          final JsonObject _tmpPinnedMessage;
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfPinnedMessage)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfPinnedMessage);
          }
          _tmpPinnedMessage = __jsonObjectTypeConverter.stringToJsonObject(_tmp_7);
          _result.setPinnedMessage(_tmpPinnedMessage);
          final boolean _tmpIsPublic;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsPublic));
          _tmpIsPublic = _tmp_8 != 0;
          _result.setPublic(_tmpIsPublic);
          final String _tmpAttachedToPostId;
          if (_stmt.isNull(_columnIndexOfAttachedToPostId)) {
            _tmpAttachedToPostId = null;
          } else {
            _tmpAttachedToPostId = _stmt.getText(_columnIndexOfAttachedToPostId);
          }
          _result.setAttachedToPostId(_tmpAttachedToPostId);
          final String _tmpAttachedToVideoStreamId;
          if (_stmt.isNull(_columnIndexOfAttachedToVideoStreamId)) {
            _tmpAttachedToVideoStreamId = null;
          } else {
            _tmpAttachedToVideoStreamId = _stmt.getText(_columnIndexOfAttachedToVideoStreamId);
          }
          _result.setAttachedToVideoStreamId(_tmpAttachedToVideoStreamId);
          final String _tmpNotificationMode;
          if (_stmt.isNull(_columnIndexOfNotificationMode)) {
            _tmpNotificationMode = null;
          } else {
            _tmpNotificationMode = _stmt.getText(_columnIndexOfNotificationMode);
          }
          _result.setNotificationMode(_tmpNotificationMode);
          final DateTime _tmpCreatedAt;
          final String _tmp_9;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_9);
          _result.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_10;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_10);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_11;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_11);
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

  // Returns the stored channels among the given ids that have both a membership row and an extra
  // row, with those counters attached.
  @Override
  public List<EkoChannelWithMembershipAndExtra> getByIdsNowImpl(final List<String> ids) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and channel.channelId  IN (");
    // Example: ids [a, b, c] produce IN (?,?,?), bound at 1, 2 and 3. An empty list produces IN
    // (), which matches nothing and returns an empty list. A null list throws here.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL is built before the connection is taken, so the IN list length is fixed by the list
    // size at call time.
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Ids bind in list order. A null entry binds NULL and matches no row.
        for (String _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfInternalChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "internalChannelId");
        final int _columnIndexOfChannelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelType");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarFileId");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memberCount");
        final int _columnIndexOfModeratorMemberCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "moderatorMemberCount");
        final int _columnIndexOfMessageCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageCount");
        final int _columnIndexOfIsRateLimited = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRateLimited");
        final int _columnIndexOfIsMuted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMuted");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastActivity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivity");
        final int _columnIndexOfLastMessageAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageAt");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfChannelMarkerHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelMarkerHash");
        final int _columnIndexOfMessagePreviewId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messagePreviewId");
        final int _columnIndexOfPinnedMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinnedMessage");
        final int _columnIndexOfIsPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPublic");
        final int _columnIndexOfAttachedToPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToPostId");
        final int _columnIndexOfAttachedToVideoStreamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attachedToVideoStreamId");
        final int _columnIndexOfNotificationMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationMode");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final int _columnIndexOfReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership_readToSegment");
        final int _columnIndexOfLocalReadToSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_localReadToSegment");
        final int _columnIndexOfLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "membership_lastMentionedSegment");
        final int _columnIndexOfLocalLastMentionedSegment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_localLastMentionedSegment");
        final List<EkoChannelWithMembershipAndExtra> _result = new ArrayList<EkoChannelWithMembershipAndExtra>();
        // There is no ORDER BY, so the results need not follow the order of ids. Ids with no
        // stored channel are simply absent.
        while (_stmt.step()) {
          final EkoChannelWithMembershipAndExtra _item_1;
          final ChannelMembershipEntity _tmpChannelMembership;
          if (_stmt.isNull(_columnIndexOfReadToSegment) && _stmt.isNull(_columnIndexOfLastMentionedSegment)) {
            _tmpChannelMembership = null;
          } else {
            _tmpChannelMembership = new ChannelMembershipEntity();
            final int _tmpReadToSegment;
            _tmpReadToSegment = (int) (_stmt.getLong(_columnIndexOfReadToSegment));
            _tmpChannelMembership.setReadToSegment(_tmpReadToSegment);
            final int _tmpLastMentionedSegment;
            _tmpLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLastMentionedSegment));
            _tmpChannelMembership.setLastMentionedSegment(_tmpLastMentionedSegment);
          }
          final EkoChannelExtra _tmpChannelExtra;
          if (_stmt.isNull(_columnIndexOfLocalReadToSegment) && _stmt.isNull(_columnIndexOfLocalLastMentionedSegment)) {
            _tmpChannelExtra = null;
          } else {
            _tmpChannelExtra = new EkoChannelExtra(null);
            final int _tmpLocalReadToSegment;
            _tmpLocalReadToSegment = (int) (_stmt.getLong(_columnIndexOfLocalReadToSegment));
            _tmpChannelExtra.setLocalReadToSegment(_tmpLocalReadToSegment);
            final int _tmpLocalLastMentionedSegment;
            _tmpLocalLastMentionedSegment = (int) (_stmt.getLong(_columnIndexOfLocalLastMentionedSegment));
            _tmpChannelExtra.setLocalLastMentionedSegment(_tmpLocalLastMentionedSegment);
          }
          _item_1 = new EkoChannelWithMembershipAndExtra();
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          _item_1.setChannelId(_tmpChannelId);
          final String _tmpInternalChannelId;
          if (_stmt.isNull(_columnIndexOfInternalChannelId)) {
            _tmpInternalChannelId = null;
          } else {
            _tmpInternalChannelId = _stmt.getText(_columnIndexOfInternalChannelId);
          }
          _item_1.setInternalChannelId(_tmpInternalChannelId);
          final String _tmpChannelType;
          if (_stmt.isNull(_columnIndexOfChannelType)) {
            _tmpChannelType = null;
          } else {
            _tmpChannelType = _stmt.getText(_columnIndexOfChannelType);
          }
          _item_1.setChannelType(_tmpChannelType);
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          _item_1.setDisplayName(_tmpDisplayName);
          final String _tmpAvatarFileId;
          if (_stmt.isNull(_columnIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _stmt.getText(_columnIndexOfAvatarFileId);
          }
          _item_1.setAvatarFileId(_tmpAvatarFileId);
          final JsonObject _tmpMetadata;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfMetadata);
          }
          _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp);
          _item_1.setMetadata(_tmpMetadata);
          final AmityTags _tmpTags;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfTags);
          }
          _tmpTags = __ekoTagsTypeConverter.stringToEkoTags(_tmp_1);
          _item_1.setTags(_tmpTags);
          final int _tmpMemberCount;
          _tmpMemberCount = (int) (_stmt.getLong(_columnIndexOfMemberCount));
          _item_1.setMemberCount(_tmpMemberCount);
          final int _tmpModeratorMemberCount;
          _tmpModeratorMemberCount = (int) (_stmt.getLong(_columnIndexOfModeratorMemberCount));
          _item_1.setModeratorMemberCount(_tmpModeratorMemberCount);
          final int _tmpMessageCount;
          _tmpMessageCount = (int) (_stmt.getLong(_columnIndexOfMessageCount));
          _item_1.setMessageCount(_tmpMessageCount);
          final boolean _tmpIsRateLimited;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRateLimited));
          _tmpIsRateLimited = _tmp_2 != 0;
          _item_1.setRateLimited(_tmpIsRateLimited);
          final boolean _tmpIsMuted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsMuted));
          _tmpIsMuted = _tmp_3 != 0;
          _item_1.setMuted(_tmpIsMuted);
          final boolean _tmpIsDeleted;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_4 != 0;
          _item_1.setDeleted(_tmpIsDeleted);
          final DateTime _tmpLastActivity;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfLastActivity)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastActivity);
          }
          _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _item_1.setLastActivity(_tmpLastActivity);
          final DateTime _tmpLastMessageAt;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfLastMessageAt);
          }
          _tmpLastMessageAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _item_1.setLastMessageAt(_tmpLastMessageAt);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _item_1.setPath(_tmpPath);
          final int _tmpChannelMarkerHash;
          _tmpChannelMarkerHash = (int) (_stmt.getLong(_columnIndexOfChannelMarkerHash));
          _item_1.setChannelMarkerHash(_tmpChannelMarkerHash);
          final String _tmpMessagePreviewId;
          if (_stmt.isNull(_columnIndexOfMessagePreviewId)) {
            _tmpMessagePreviewId = null;
          } else {
            _tmpMessagePreviewId = _stmt.getText(_columnIndexOfMessagePreviewId);
          }
          _item_1.setMessagePreviewId(_tmpMessagePreviewId);
          final JsonObject _tmpPinnedMessage;
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfPinnedMessage)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfPinnedMessage);
          }
          _tmpPinnedMessage = __jsonObjectTypeConverter.stringToJsonObject(_tmp_7);
          _item_1.setPinnedMessage(_tmpPinnedMessage);
          final boolean _tmpIsPublic;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsPublic));
          _tmpIsPublic = _tmp_8 != 0;
          _item_1.setPublic(_tmpIsPublic);
          final String _tmpAttachedToPostId;
          if (_stmt.isNull(_columnIndexOfAttachedToPostId)) {
            _tmpAttachedToPostId = null;
          } else {
            _tmpAttachedToPostId = _stmt.getText(_columnIndexOfAttachedToPostId);
          }
          _item_1.setAttachedToPostId(_tmpAttachedToPostId);
          final String _tmpAttachedToVideoStreamId;
          if (_stmt.isNull(_columnIndexOfAttachedToVideoStreamId)) {
            _tmpAttachedToVideoStreamId = null;
          } else {
            _tmpAttachedToVideoStreamId = _stmt.getText(_columnIndexOfAttachedToVideoStreamId);
          }
          _item_1.setAttachedToVideoStreamId(_tmpAttachedToVideoStreamId);
          final String _tmpNotificationMode;
          if (_stmt.isNull(_columnIndexOfNotificationMode)) {
            _tmpNotificationMode = null;
          } else {
            _tmpNotificationMode = _stmt.getText(_columnIndexOfNotificationMode);
          }
          _item_1.setNotificationMode(_tmpNotificationMode);
          final DateTime _tmpCreatedAt;
          final String _tmp_9;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_9);
          _item_1.setCreatedAt(_tmpCreatedAt);
          final DateTime _tmpUpdatedAt;
          final String _tmp_10;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_10);
          _item_1.setUpdatedAt(_tmpUpdatedAt);
          final DateTime _tmpExpiresAt;
          final String _tmp_11;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_11);
          _item_1.setExpiresAt(_tmpExpiresAt);
          _item_1.setChannelMembership(_tmpChannelMembership);
          _item_1.setChannelExtra(_tmpChannelExtra);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Reads only the two activity timestamps for a channel, or null when no row has that id.
  @Override
  public ChannelActivityTimestamps getActivityTimestampsNow(final String channelId) {
    final String _sql = "SELECT lastActivity, lastMessageAt from channel where channelId = ? LIMIT 1";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        // The select list is explicit, so positions 0 and 1 are fixed and no name lookup is
        // needed.
        final int _columnIndexOfLastActivity = 0;
        final int _columnIndexOfLastMessageAt = 1;
        final ChannelActivityTimestamps _result;
        if (_stmt.step()) {
          final DateTime _tmpLastActivity;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfLastActivity)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastActivity);
          }
          _tmpLastActivity = __dateTimeTypeConverter.stringToDateTime(_tmp);
          final DateTime _tmpLastMessageAt;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfLastMessageAt)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfLastMessageAt);
          }
          _tmpLastMessageAt = __dateTimeTypeConverter.stringToDateTime(_tmp_1);
          // Both timestamps, each possibly null, go into one value object.
          _result = new ChannelActivityTimestamps(_tmpLastActivity,_tmpLastMessageAt);
        } else {
          // A missing row gives null here, not an object whose two fields are null, so callers can
          // tell the two cases apart.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Reads only the pinned message JSON for a channel.
  @Override
  public JsonObject getPinnedMessageNow(final String channelId) {
    final String _sql = "SELECT pinnedMessage from channel where channelId = ? LIMIT 1";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        final JsonObject _result;
        if (_stmt.step()) {
          final JsonObject _tmp;
          final String _tmp_1;
          if (_stmt.isNull(0)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(0);
          }
          // The text, or null, is parsed by the same converter that stored it.
          _tmp = __jsonObjectTypeConverter.stringToJsonObject(_tmp_1);
          _result = _tmp;
        } else {
          // Both a NULL column and a missing row return null, so the return value alone cannot
          // tell them apart.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Streams the ids of channels where userId has membership member. It re-runs on changes to
  // channel or channel_membership.
  @Override
  public Flowable<List<String>> getActiveIds(final String userId) {
    // The membership value is a literal in the SQL, unlike getAllJoinedChannelsImpl, which binds
    // it. Only ids present in both tables are returned.
    final String _sql = "SELECT channelId from channel where channelId in (SELECT channelId from channel_membership where membership = 'member' and userId = ?)";
    // Only these two tables are observed, since the query reads no others.
    return RxRoom.createFlowable(db, false, new String[] {"channel",
        "channel_membership"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking read of channel ids where userId's membership is none or banned. Unlike getActiveIds
  // it is not observed, so callers get a single snapshot.
  @Override
  public List<String> getInactiveIds(final String userId) {
    // Both states are matched in one subquery with OR. A null userId matches nothing and returns
    // an empty list.
    final String _sql = "SELECT channelId from channel where channelId in (SELECT channelId from channel_membership where (membership = 'none' or membership = 'banned') and userId = ?)";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns a channel's messagePreviewId. It returns null both when the column is NULL and when
  // the channel is absent.
  @Override
  public String getMessagePreviewId(final String channelId) {
    final String _sql = "SELECT messagePreviewId FROM  channel WHERE channelId = ? LIMIT 1";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Empties the channel table in one statement, inside a write transaction. Flowables observing
  // channel re-run afterwards.
  @Override
  public void deleteAll() {
    final String _sql = "DELETE from channel";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step runs the DELETE, and no row comes back.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Overwrites both activity columns in one statement. No comparison with the stored times is made
  // here.
  @Override
  public void updateActivityTimestampsImpl(final String channelId, final DateTime lastActivity,
      final DateTime lastMessageAt) {
    final String _sql = "UPDATE channel set lastActivity = ?, lastMessageAt = ? where channelId = ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Each DateTime becomes converter text. When the converter yields null, that column is set
        // to NULL.
        final String _tmp = __dateTimeTypeConverter.dateTimeToString(lastActivity);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        _argIndex = 2;
        final String _tmp_1 = __dateTimeTypeConverter.dateTimeToString(lastMessageAt);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp_1);
        }
        _argIndex = 3;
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

  // Sets only the isMuted flag for one channel and leaves the other columns unchanged. An unknown
  // id changes nothing.
  @Override
  public void updateIsMuted(final String channelId, final boolean isMuted) {
    final String _sql = "UPDATE channel set isMuted = ? where channelId = ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The flag is stored as 1 or 0, the same encoding the full-row adapters use.
        final int _tmp = isMuted ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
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

  // Replaces only the pinnedMessage column, using the same JSON converter as the full-row writes.
  @Override
  public void updatePinnedMessage(final String channelId, final JsonObject pinnedMessage) {
    final String _sql = "UPDATE channel set pinnedMessage = ? where channelId = ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // When the converter yields null, the column becomes NULL.
        final String _tmp = __jsonObjectTypeConverter.jsonObjectToString(pinnedMessage);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        _argIndex = 2;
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

  // Sets channelId to its own value. The data stays the same, but the statement counts as a write
  // to channel when a row matches, so Flowables observing that table re-run.
  @Override
  public void notifyChanges(final String channelId) {
    // The same id is bound to both placeholders. If no row has this id, no row is written.
    final String _sql = "UPDATE channel set channelId = ? where channelId = ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 2;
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

  // Only ever raises messageCount: the stored count is replaced only when it is below the new
  // value.
  @Override
  public void updateMessageCount(final String channelId, final int messageCount) {
    // Example: stored 10 with messageCount 12 becomes 12. Stored 10 with messageCount 8 stays 10,
    // and stored 12 with 12 also stays unchanged.
    final String _sql = "UPDATE channel set messageCount = ? where channelId = ? and messageCount < ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, messageCount);
        _argIndex = 2;
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        _argIndex = 3;
        // The third placeholder repeats messageCount for the less-than guard.
        _stmt.bindLong(_argIndex, messageCount);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // A single DELETE by channelId. A null id deletes nothing, since channelId = NULL is never true.
  @Override
  public void deleteByIdImpl(final String channelId) {
    final String _sql = "DELETE from channel where channelId = ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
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

  // Writes a new marker hash for one channel. Like any write to channel, this re-triggers the
  // Flowables observing that table.
  @Override
  public void updateMarkerHash(final String channelId, final int hash) {
    final String _sql = "UPDATE channel set channelMarkerHash = ? where channelId = ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, hash);
        _argIndex = 2;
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

  // Replaces the preview message id for one channel. A null id clears the column to NULL.
  @Override
  public void updateMessagePreview(final String channelId, final String messagePreviewId) {
    final String _sql = "UPDATE channel set messagePreviewId = ? where channelId = ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (messagePreviewId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, messagePreviewId);
        }
        _argIndex = 2;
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

  // Sets one marker hash on many channels in a single statement.
  @Override
  public void notifyChannelsChanges(final List<String> channelIds, final int hash) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE channel set channelMarkerHash = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where channelId in (");
    // Example: ids [a, b] build channelMarkerHash = ? where channelId in (?,?). An empty list
    // gives IN (), which updates no row. A null list throws here.
    final int _inputSize = channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // hash takes position 1 because it comes first in the SQL. The ids then fill positions 2
        // onward in list order.
        _stmt.bindLong(_argIndex, hash);
        _argIndex = 2;
        for (String _item : channelIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Room calls this to learn which type converters the database builder must supply. The list is
  // empty because this DAO creates its three converters itself.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
