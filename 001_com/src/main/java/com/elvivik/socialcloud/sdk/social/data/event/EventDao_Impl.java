/*
 * Stores event rows in a local SQLite table through Room and reads them back, either once on the
 * calling thread or as RxJava Flowables that re-run their query when the tables they watch change.
 * The constructor builds three statement adapters that turn an EventEntity into bound parameters:
 * one for insert-or-replace, one for delete by eventId and one for update by eventId. Each read
 * method maps result columns back onto a new EventEntity through its setters. Date-time and JSON
 * fields pass through two converter instances held by the DAO in both directions. Every write
 * method runs inside a write transaction, and the blocking reads run read-only without one.
 */
package com.elvivik.socialcloud.sdk.social.data.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity;
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.joda.time.DateTime;

/**
 * Concrete DAO over the event table that extends EventDao. The public insert, insert-list and
 * update overrides run the superclass versions inside a transaction, while the Impl methods and
 * the queries below prepare statements on the connection themselves. The unchecked-warning
 * suppression covers the whole class.
 */
@SuppressWarnings("unchecked")
public final class EventDao_Impl extends EventDao {
  /**
   * Database passed in by the constructor. Every method uses it, either to get a connection
   * through DBUtil.performBlocking or to register table-change tracking through RxRoom.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance shared by all binders and readers here. startTime, endTime, createdAt,
   * updatedAt and expiresAt go through dateTimeToString when written and stringToDateTime when
   * read. The updatedAt > ? filter in getLatestEventImpl also binds the current time through it,
   * so stored and compared text come from the same conversion.
   */
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  /**
   * Turns the metadata JsonObject into text for parameter 22 of the insert and update statements,
   * and parses that text back whenever a row is read.
   */
  private final JsonObjectTypeConverter __jsonObjectTypeConverter = new JsonObjectTypeConverter();

  /**
   * Holds the INSERT OR REPLACE statement text and its 26-parameter binder. Both insertImpl
   * overloads hand it either one entity or a list, and it runs the statement once per entity on
   * the connection it is given.
   */
  private final EntityInsertAdapter<EventEntity> __insertAdapterOfEventEntity;

  /**
   * Binder for DELETE by eventId. Only the entity's eventId is read and every other field is
   * ignored, so an outdated copy of an event still removes the stored row with the same id.
   */
  private final EntityDeleteOrUpdateAdapter<EventEntity> __deleteAdapterOfEventEntity;

  /**
   * Binder for the full-row UPDATE keyed by eventId, used by updateImpl. It writes all 26 columns,
   * so a field that is null on the entity overwrites the stored value with NULL instead of keeping
   * it.
   */
  private final EntityDeleteOrUpdateAdapter<EventEntity> __updateAdapterOfEventEntity;

  /**
   * Builds the three statement adapters once per DAO instance. Their SQL text and parameter
   * positions are fixed here, and each later write reuses them instead of building SQL per call.
   */
  public EventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter shared by both insertImpl overloads. The anonymous subclass supplies only the
    // SQL and the binding; the adapter base class prepares and runs the statement for each entity.
    this.__insertAdapterOfEventEntity = new EntityInsertAdapter<EventEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and placeholder order fix the parameter positions that bind() must
        // follow: publicId is 1, eventId is 2, and so on up to expiresAt at 26. OR REPLACE means
        // that a new row clashing with an existing row on a unique or primary-key constraint first
        // removes that row and then inserts. Re-inserting an event with an existing key therefore
        // overwrites every column instead of failing.
        return "INSERT OR REPLACE INTO `event` (`publicId`,`eventId`,`title`,`description`,`type`,`status`,`startTime`,`endTime`,`coverImageFileId`,`originType`,`originId`,`isOriginPublic`,`userId`,`discussionCommunityId`,`targetCommunityId`,`postId`,`rsvpCount`,`interestedCount`,`isLocationVisible`,`location`,`externalUrl`,`metadata`,`path`,`createdAt`,`updatedAt`,`expiresAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies the entity into the prepared statement. Positions are 1-based and must line up with
      // the column list in createQuery. Adding or reordering a column means changing both
      // together, or values land in the wrong columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EventEntity entity) {
        // Every nullable text field uses the same branch. A null getter result binds SQL NULL, and
        // any other value binds the string unchanged, with no trimming or length check. An empty
        // string is stored as empty text, not as NULL.
        if (entity.getPublicId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPublicId());
        }
        if (entity.getEventId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getEventId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDescription());
        }
        if (entity.getType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getType());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getStatus());
        }
        // Timestamps are stored as the text the date converter produces. The converter's result,
        // not the raw DateTime, decides between binding NULL and binding text here.
        final String _tmp = __dateTimeTypeConverter.dateTimeToString(entity.getStartTime());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp);
        }
        final String _tmp_1 = __dateTimeTypeConverter.dateTimeToString(entity.getEndTime());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmp_1);
        }
        if (entity.getCoverImageFileId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getCoverImageFileId());
        }
        if (entity.getOriginType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getOriginType());
        }
        if (entity.getOriginId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getOriginId());
        }
        // Booleans are stored as the integers 1 for true and 0 for false. The readers turn any
        // nonzero value back into true.
        final int _tmp_2 = entity.isOriginPublic() ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        if (entity.getUserId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getUserId());
        }
        if (entity.getDiscussionCommunityId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getDiscussionCommunityId());
        }
        if (entity.getTargetCommunityId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getTargetCommunityId());
        }
        if (entity.getPostId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getPostId());
        }
        // Counts are bound directly as integers with no null branch, so these two columns always
        // receive a number from this binder.
        statement.bindLong(17, entity.getRsvpCount());
        statement.bindLong(18, entity.getInterestedCount());
        final int _tmp_3 = entity.isLocationVisible() ? 1 : 0;
        statement.bindLong(19, _tmp_3);
        if (entity.getLocation() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getLocation());
        }
        if (entity.getExternalUrl() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getExternalUrl());
        }
        // Metadata is turned into JSON text by the converter. If the converter yields null, the
        // column gets SQL NULL.
        final String _tmp_4 = __jsonObjectTypeConverter.jsonObjectToString(entity.getMetadata());
        if (_tmp_4 == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, _tmp_4);
        }
        if (entity.getPath() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getPath());
        }
        // createdAt, updatedAt and expiresAt fill positions 24 to 26 under the same converter
        // rule. The stored updatedAt text is what getLatestEventImpl compares against the
        // converted current time.
        final String _tmp_5 = __dateTimeTypeConverter.dateTimeToString(entity.getCreatedAt());
        if (_tmp_5 == null) {
          statement.bindNull(24);
        } else {
          statement.bindText(24, _tmp_5);
        }
        final String _tmp_6 = __dateTimeTypeConverter.dateTimeToString(entity.getUpdatedAt());
        if (_tmp_6 == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, _tmp_6);
        }
        final String _tmp_7 = __dateTimeTypeConverter.dateTimeToString(entity.getExpiresAt());
        if (_tmp_7 == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, _tmp_7);
        }
      }
    };
    // Delete adapter. handle runs the DELETE for one entity, and handleMultiple runs it for each
    // element of a list; the two delete overloads use these calls.
    this.__deleteAdapterOfEventEntity = new EntityDeleteOrUpdateAdapter<EventEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Rows are matched by eventId alone. If several rows shared an eventId, one call would
        // remove all of them.
        return "DELETE FROM `event` WHERE `eventId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EventEntity entity) {
        // A null eventId binds NULL, and eventId = NULL is never true in SQL, so such an entity
        // deletes nothing.
        if (entity.getEventId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getEventId());
        }
      }
    };
    // Update adapter used only by updateImpl. Unlike the insert adapter, it never creates a row.
    this.__updateAdapterOfEventEntity = new EntityDeleteOrUpdateAdapter<EventEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Sets all 26 columns, including eventId itself, then uses a 27th placeholder for the
        // WHERE key. OR ABORT means a constraint violation stops this statement and undoes its own
        // changes before the error reaches the caller. The exception then leaves the transaction
        // block in updateImpl, which rolls that transaction back.
        return "UPDATE OR ABORT `event` SET `publicId` = ?,`eventId` = ?,`title` = ?,`description` = ?,`type` = ?,`status` = ?,`startTime` = ?,`endTime` = ?,`coverImageFileId` = ?,`originType` = ?,`originId` = ?,`isOriginPublic` = ?,`userId` = ?,`discussionCommunityId` = ?,`targetCommunityId` = ?,`postId` = ?,`rsvpCount` = ?,`interestedCount` = ?,`isLocationVisible` = ?,`location` = ?,`externalUrl` = ?,`metadata` = ?,`path` = ?,`createdAt` = ?,`updatedAt` = ?,`expiresAt` = ? WHERE `eventId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EventEntity entity) {
        // Positions 1 to 26 mirror the insert binder exactly. The SET order here and the column
        // order of the insert must stay identical, or one of the two binders will write values to
        // the wrong columns.
        if (entity.getPublicId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPublicId());
        }
        if (entity.getEventId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getEventId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDescription());
        }
        if (entity.getType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getType());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getStatus());
        }
        final String _tmp = __dateTimeTypeConverter.dateTimeToString(entity.getStartTime());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp);
        }
        final String _tmp_1 = __dateTimeTypeConverter.dateTimeToString(entity.getEndTime());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmp_1);
        }
        if (entity.getCoverImageFileId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getCoverImageFileId());
        }
        if (entity.getOriginType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getOriginType());
        }
        if (entity.getOriginId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getOriginId());
        }
        final int _tmp_2 = entity.isOriginPublic() ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        if (entity.getUserId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getUserId());
        }
        if (entity.getDiscussionCommunityId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getDiscussionCommunityId());
        }
        if (entity.getTargetCommunityId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getTargetCommunityId());
        }
        if (entity.getPostId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getPostId());
        }
        statement.bindLong(17, entity.getRsvpCount());
        statement.bindLong(18, entity.getInterestedCount());
        final int _tmp_3 = entity.isLocationVisible() ? 1 : 0;
        statement.bindLong(19, _tmp_3);
        if (entity.getLocation() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getLocation());
        }
        if (entity.getExternalUrl() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getExternalUrl());
        }
        final String _tmp_4 = __jsonObjectTypeConverter.jsonObjectToString(entity.getMetadata());
        if (_tmp_4 == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, _tmp_4);
        }
        if (entity.getPath() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getPath());
        }
        final String _tmp_5 = __dateTimeTypeConverter.dateTimeToString(entity.getCreatedAt());
        if (_tmp_5 == null) {
          statement.bindNull(24);
        } else {
          statement.bindText(24, _tmp_5);
        }
        final String _tmp_6 = __dateTimeTypeConverter.dateTimeToString(entity.getUpdatedAt());
        if (_tmp_6 == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, _tmp_6);
        }
        final String _tmp_7 = __dateTimeTypeConverter.dateTimeToString(entity.getExpiresAt());
        if (_tmp_7 == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, _tmp_7);
        }
        // Position 27 is the WHERE key and takes the same eventId as position 2. The row is found
        // by its id and its eventId is rewritten to that same value, so a changed id cannot be
        // applied through this statement. A null eventId matches no row and the update changes
        // nothing.
        if (entity.getEventId() == null) {
          statement.bindNull(27);
        } else {
          statement.bindText(27, entity.getEventId());
        }
      }
    };
  }

  /**
   * Inserts or replaces one row in its own write transaction. performBlocking is called with
   * readOnly false and inTransaction true, and it blocks the calling thread until the statement
   * has run.
   */
  @Override
  public void insertImpl(final EventEntity object) {
    // Rejects a null entity before any connection is taken, so nothing is written and no
    // transaction is opened.
    if (object == null) throw new NullPointerException();
    // The lambda receives the connection that performBlocking opened for this transaction. The
    // adapter writes through that connection, so the insert belongs to the transaction. The null
    // return value is not used.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfEventEntity.insert(_connection, object);
      return null;
    });
  }

  /**
   * All elements are written inside one transaction. If the statement fails for one element, the
   * exception ends the transaction and none of the list's rows are kept.
   */
  @Override
  public void insertImpl(final List<? extends EventEntity> objects) {
    if (objects == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfEventEntity.insert(_connection, objects);
      return null;
    });
  }

  /**
   * Deletes the stored row whose eventId equals the entity's. The affected count from the adapter
   * is dropped here, so callers cannot tell whether a row existed.
   */
  @Override
  public void delete(final EventEntity object) {
    if (object == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfEventEntity.handle(_connection, object);
      return null;
    });
  }

  /**
   * Each entity is bound and run in turn within one transaction. Entities whose ids are not in the
   * table change nothing, and a repeated id finds no row the second time.
   */
  @Override
  public void delete(final List<? extends EventEntity> objects) {
    if (objects == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfEventEntity.handleMultiple(_connection, objects);
      return null;
    });
  }

  /**
   * Rewrites the full row that has the entity's eventId. If no stored row has that id, nothing
   * changes and no error is raised, so this never adds a missing event.
   */
  @Override
  public void updateImpl(final EventEntity object) {
    if (object == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfEventEntity.handle(_connection, object);
      return null;
    });
  }

  /**
   * Runs the EventDao version of insert inside one write transaction. Whatever that superclass
   * method writes through this database commits together, or rolls back together if it throws.
   */
  @Override
  public void insert(final EventEntity object) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The qualified super call reaches the superclass body, not this override, so the method
      // does not call back into itself.
      EventDao_Impl.super.insert(object);
      // performBlocking needs the lambda to return a value; this method discards it, so
      // Unit.INSTANCE carries no meaning here.
      return Unit.INSTANCE;
    });
  }

  /**
   * List form of the same wrapper. The superclass list insert runs as a single transaction, so a
   * failure part way through keeps none of its writes.
   */
  @Override
  public void insert(final List<? extends EventEntity> objects) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      EventDao_Impl.super.insert(objects);
      return Unit.INSTANCE;
    });
  }

  /**
   * Runs the superclass update inside a write transaction on the calling thread, blocking until it
   * finishes.
   */
  @Override
  public void update(final EventEntity object) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      EventDao_Impl.super.update(object);
      return Unit.INSTANCE;
    });
  }

  /**
   * Returns a Flowable that runs the single-row lookup when subscribed and again each time the
   * event table is invalidated by a write. Subscribers therefore see fresh data after inserts,
   * updates, deletes or notifyChanges.
   */
  @Override
  @NonNull
  public Flowable<EventEntity> getEventImpl(@NonNull final String eventId) {
    // LIMIT 1 stops after the first matching row. If eventId were not unique, this query would not
    // fix which of the matching rows comes back.
    final String _sql = "SELECT * FROM event WHERE eventId = ? LIMIT 1";
    // inTransaction is false, so the SELECT is not wrapped in a transaction. The String array
    // names the tables whose changes cause the query to run again.
    return RxRoom.createFlowable(__db, false, new String[] {"event"}, (_connection) -> {
      // A new statement is prepared on each run and closed in the finally block, so no statement
      // outlives a single run of the query.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The parameter is marked NonNull but null is still handled: it would bind NULL and,
        // because eventId = NULL is never true, find no row.
        if (eventId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, eventId);
        }
        // Columns are found by name in the SELECT * result, and getColumnIndexOrThrow throws if
        // one is missing. A table whose columns no longer match the entity fails here instead of
        // silently shifting values.
        final int _columnIndexOfPublicId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publicId");
        final int _columnIndexOfEventId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTime");
        final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endTime");
        final int _columnIndexOfCoverImageFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImageFileId");
        final int _columnIndexOfOriginType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originType");
        final int _columnIndexOfOriginId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originId");
        final int _columnIndexOfIsOriginPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOriginPublic");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfDiscussionCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "discussionCommunityId");
        final int _columnIndexOfTargetCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetCommunityId");
        final int _columnIndexOfPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postId");
        final int _columnIndexOfRsvpCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rsvpCount");
        final int _columnIndexOfInterestedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "interestedCount");
        final int _columnIndexOfIsLocationVisible = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLocationVisible");
        final int _columnIndexOfLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "location");
        final int _columnIndexOfExternalUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "externalUrl");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final EventEntity _result;
        // step() moves to the first row and returns false when nothing matched. Only that one row
        // is read.
        if (_stmt.step()) {
          _result = new EventEntity();
          final String _tmpPublicId;
          // Each nullable text column is checked with isNull before getText, so SQL NULL becomes a
          // Java null on the entity rather than some default text.
          if (_stmt.isNull(_columnIndexOfPublicId)) {
            _tmpPublicId = null;
          } else {
            _tmpPublicId = _stmt.getText(_columnIndexOfPublicId);
          }
          _result.setPublicId(_tmpPublicId);
          final String _tmpEventId;
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null;
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId);
          }
          _result.setEventId(_tmpEventId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _result.setDescription(_tmpDescription);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          _result.setType(_tmpType);
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _result.setStatus(_tmpStatus);
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartTime);
          }
          // The raw text, or null for a NULL column, goes to the converter, and its result is set
          // on the entity unchanged.
          final DateTime _tmpStartTime = __dateTimeTypeConverter.stringToDateTime(_tmp);
          _result.setStartTime(_tmpStartTime);
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfEndTime);
          }
          final DateTime _tmpEndTime = __dateTimeTypeConverter.stringToDateTime(_tmp_1);
          _result.setEndTime(_tmpEndTime);
          final String _tmpCoverImageFileId;
          if (_stmt.isNull(_columnIndexOfCoverImageFileId)) {
            _tmpCoverImageFileId = null;
          } else {
            _tmpCoverImageFileId = _stmt.getText(_columnIndexOfCoverImageFileId);
          }
          _result.setCoverImageFileId(_tmpCoverImageFileId);
          final String _tmpOriginType;
          if (_stmt.isNull(_columnIndexOfOriginType)) {
            _tmpOriginType = null;
          } else {
            _tmpOriginType = _stmt.getText(_columnIndexOfOriginType);
          }
          _result.setOriginType(_tmpOriginType);
          final String _tmpOriginId;
          if (_stmt.isNull(_columnIndexOfOriginId)) {
            _tmpOriginId = null;
          } else {
            _tmpOriginId = _stmt.getText(_columnIndexOfOriginId);
          }
          _result.setOriginId(_tmpOriginId);
          final boolean _tmpIsOriginPublic;
          final int _tmp_2;
          // Boolean columns are read without an isNull check. SQLite returns 0 for a NULL integer
          // column, so NULL reads back as false, and any nonzero value, such as 2, reads as true.
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsOriginPublic));
          _tmpIsOriginPublic = _tmp_2 != 0;
          _result.setOriginPublic(_tmpIsOriginPublic);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpDiscussionCommunityId;
          if (_stmt.isNull(_columnIndexOfDiscussionCommunityId)) {
            _tmpDiscussionCommunityId = null;
          } else {
            _tmpDiscussionCommunityId = _stmt.getText(_columnIndexOfDiscussionCommunityId);
          }
          _result.setDiscussionCommunityId(_tmpDiscussionCommunityId);
          final String _tmpTargetCommunityId;
          if (_stmt.isNull(_columnIndexOfTargetCommunityId)) {
            _tmpTargetCommunityId = null;
          } else {
            _tmpTargetCommunityId = _stmt.getText(_columnIndexOfTargetCommunityId);
          }
          _result.setTargetCommunityId(_tmpTargetCommunityId);
          final String _tmpPostId;
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null;
          } else {
            _tmpPostId = _stmt.getText(_columnIndexOfPostId);
          }
          _result.setPostId(_tmpPostId);
          final int _tmpRsvpCount;
          // Counts are read as 64-bit integers and narrowed to int. A NULL column reads as 0, and
          // a stored value outside the int range wraps: for example, 4294967301 becomes 5.
          _tmpRsvpCount = (int) (_stmt.getLong(_columnIndexOfRsvpCount));
          _result.setRsvpCount(_tmpRsvpCount);
          final int _tmpInterestedCount;
          _tmpInterestedCount = (int) (_stmt.getLong(_columnIndexOfInterestedCount));
          _result.setInterestedCount(_tmpInterestedCount);
          final boolean _tmpIsLocationVisible;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsLocationVisible));
          _tmpIsLocationVisible = _tmp_3 != 0;
          _result.setLocationVisible(_tmpIsLocationVisible);
          final String _tmpLocation;
          if (_stmt.isNull(_columnIndexOfLocation)) {
            _tmpLocation = null;
          } else {
            _tmpLocation = _stmt.getText(_columnIndexOfLocation);
          }
          _result.setLocation(_tmpLocation);
          final String _tmpExternalUrl;
          if (_stmt.isNull(_columnIndexOfExternalUrl)) {
            _tmpExternalUrl = null;
          } else {
            _tmpExternalUrl = _stmt.getText(_columnIndexOfExternalUrl);
          }
          _result.setExternalUrl(_tmpExternalUrl);
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfMetadata);
          }
          // Metadata text is parsed back into a JsonObject by the converter. What comes back for a
          // NULL column, or for text that is not valid JSON, is decided by the converter.
          final JsonObject _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp_4);
          _result.setMetadata(_tmpMetadata);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _result.setPath(_tmpPath);
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final DateTime _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _result.setCreatedAt(_tmpCreatedAt);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          final DateTime _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          final DateTime _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
          _result.setExpiresAt(_tmpExpiresAt);
        } else {
          // The lambda returns null when no row matched; no partly filled entity is ever returned.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a
        // converter throws.
        _stmt.close();
      }
    });
  }

  /**
   * Works like getEventImpl but returns every matching row as a list, and runs again whenever the
   * event table changes. A missing event shows up as an empty list rather than null.
   */
  @Override
  @NonNull
  public Flowable<List<EventEntity>> observeEventImpl(@NonNull final String eventId) {
    // There is no LIMIT here, so every row with this eventId is returned, in whatever order SQLite
    // produces them.
    final String _sql = "SELECT * FROM event WHERE eventId = ?";
    return RxRoom.createFlowable(__db, false, new String[] {"event"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (eventId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, eventId);
        }
        final int _columnIndexOfPublicId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publicId");
        final int _columnIndexOfEventId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTime");
        final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endTime");
        final int _columnIndexOfCoverImageFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImageFileId");
        final int _columnIndexOfOriginType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originType");
        final int _columnIndexOfOriginId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originId");
        final int _columnIndexOfIsOriginPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOriginPublic");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfDiscussionCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "discussionCommunityId");
        final int _columnIndexOfTargetCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetCommunityId");
        final int _columnIndexOfPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postId");
        final int _columnIndexOfRsvpCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rsvpCount");
        final int _columnIndexOfInterestedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "interestedCount");
        final int _columnIndexOfIsLocationVisible = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLocationVisible");
        final int _columnIndexOfLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "location");
        final int _columnIndexOfExternalUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "externalUrl");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        // The list starts empty and stays empty when nothing matches; it is never null.
        final List<EventEntity> _result = new ArrayList<EventEntity>();
        // Each step() moves to the next row. Every row gets its own new EventEntity, so no two
        // list positions share an instance.
        while (_stmt.step()) {
          final EventEntity _item;
          _item = new EventEntity();
          final String _tmpPublicId;
          if (_stmt.isNull(_columnIndexOfPublicId)) {
            _tmpPublicId = null;
          } else {
            _tmpPublicId = _stmt.getText(_columnIndexOfPublicId);
          }
          _item.setPublicId(_tmpPublicId);
          final String _tmpEventId;
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null;
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId);
          }
          _item.setEventId(_tmpEventId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          _item.setType(_tmpType);
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _item.setStatus(_tmpStatus);
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartTime);
          }
          final DateTime _tmpStartTime = __dateTimeTypeConverter.stringToDateTime(_tmp);
          _item.setStartTime(_tmpStartTime);
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfEndTime);
          }
          final DateTime _tmpEndTime = __dateTimeTypeConverter.stringToDateTime(_tmp_1);
          _item.setEndTime(_tmpEndTime);
          final String _tmpCoverImageFileId;
          if (_stmt.isNull(_columnIndexOfCoverImageFileId)) {
            _tmpCoverImageFileId = null;
          } else {
            _tmpCoverImageFileId = _stmt.getText(_columnIndexOfCoverImageFileId);
          }
          _item.setCoverImageFileId(_tmpCoverImageFileId);
          final String _tmpOriginType;
          if (_stmt.isNull(_columnIndexOfOriginType)) {
            _tmpOriginType = null;
          } else {
            _tmpOriginType = _stmt.getText(_columnIndexOfOriginType);
          }
          _item.setOriginType(_tmpOriginType);
          final String _tmpOriginId;
          if (_stmt.isNull(_columnIndexOfOriginId)) {
            _tmpOriginId = null;
          } else {
            _tmpOriginId = _stmt.getText(_columnIndexOfOriginId);
          }
          _item.setOriginId(_tmpOriginId);
          final boolean _tmpIsOriginPublic;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsOriginPublic));
          _tmpIsOriginPublic = _tmp_2 != 0;
          _item.setOriginPublic(_tmpIsOriginPublic);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpDiscussionCommunityId;
          if (_stmt.isNull(_columnIndexOfDiscussionCommunityId)) {
            _tmpDiscussionCommunityId = null;
          } else {
            _tmpDiscussionCommunityId = _stmt.getText(_columnIndexOfDiscussionCommunityId);
          }
          _item.setDiscussionCommunityId(_tmpDiscussionCommunityId);
          final String _tmpTargetCommunityId;
          if (_stmt.isNull(_columnIndexOfTargetCommunityId)) {
            _tmpTargetCommunityId = null;
          } else {
            _tmpTargetCommunityId = _stmt.getText(_columnIndexOfTargetCommunityId);
          }
          _item.setTargetCommunityId(_tmpTargetCommunityId);
          final String _tmpPostId;
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null;
          } else {
            _tmpPostId = _stmt.getText(_columnIndexOfPostId);
          }
          _item.setPostId(_tmpPostId);
          final int _tmpRsvpCount;
          _tmpRsvpCount = (int) (_stmt.getLong(_columnIndexOfRsvpCount));
          _item.setRsvpCount(_tmpRsvpCount);
          final int _tmpInterestedCount;
          _tmpInterestedCount = (int) (_stmt.getLong(_columnIndexOfInterestedCount));
          _item.setInterestedCount(_tmpInterestedCount);
          final boolean _tmpIsLocationVisible;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsLocationVisible));
          _tmpIsLocationVisible = _tmp_3 != 0;
          _item.setLocationVisible(_tmpIsLocationVisible);
          final String _tmpLocation;
          if (_stmt.isNull(_columnIndexOfLocation)) {
            _tmpLocation = null;
          } else {
            _tmpLocation = _stmt.getText(_columnIndexOfLocation);
          }
          _item.setLocation(_tmpLocation);
          final String _tmpExternalUrl;
          if (_stmt.isNull(_columnIndexOfExternalUrl)) {
            _tmpExternalUrl = null;
          } else {
            _tmpExternalUrl = _stmt.getText(_columnIndexOfExternalUrl);
          }
          _item.setExternalUrl(_tmpExternalUrl);
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfMetadata);
          }
          final JsonObject _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp_4);
          _item.setMetadata(_tmpMetadata);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _item.setPath(_tmpPath);
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final DateTime _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _item.setCreatedAt(_tmpCreatedAt);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          final DateTime _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          final DateTime _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
          _item.setExpiresAt(_tmpExpiresAt);
          _result.add(_item);
        }
        // Returns the collected rows, or an empty list when the id is unknown.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Blocking single-row lookup by eventId on the calling thread. It returns null when no row
   * matches instead of throwing.
   */
  @Override
  @Nullable
  public EventEntity getByIdNowImpl(@NonNull final String eventId) {
    final String _sql = "SELECT * FROM event WHERE eventId = ? LIMIT 1";
    // readOnly is true and inTransaction is false, so the query runs once with no transaction. It
    // returns the data as it is at that moment and does not follow later changes.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (eventId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, eventId);
        }
        final int _columnIndexOfPublicId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publicId");
        final int _columnIndexOfEventId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTime");
        final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endTime");
        final int _columnIndexOfCoverImageFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImageFileId");
        final int _columnIndexOfOriginType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originType");
        final int _columnIndexOfOriginId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originId");
        final int _columnIndexOfIsOriginPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOriginPublic");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfDiscussionCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "discussionCommunityId");
        final int _columnIndexOfTargetCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetCommunityId");
        final int _columnIndexOfPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postId");
        final int _columnIndexOfRsvpCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rsvpCount");
        final int _columnIndexOfInterestedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "interestedCount");
        final int _columnIndexOfIsLocationVisible = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLocationVisible");
        final int _columnIndexOfLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "location");
        final int _columnIndexOfExternalUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "externalUrl");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final EventEntity _result;
        if (_stmt.step()) {
          _result = new EventEntity();
          final String _tmpPublicId;
          if (_stmt.isNull(_columnIndexOfPublicId)) {
            _tmpPublicId = null;
          } else {
            _tmpPublicId = _stmt.getText(_columnIndexOfPublicId);
          }
          _result.setPublicId(_tmpPublicId);
          final String _tmpEventId;
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null;
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId);
          }
          _result.setEventId(_tmpEventId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _result.setDescription(_tmpDescription);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          _result.setType(_tmpType);
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _result.setStatus(_tmpStatus);
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartTime);
          }
          final DateTime _tmpStartTime = __dateTimeTypeConverter.stringToDateTime(_tmp);
          _result.setStartTime(_tmpStartTime);
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfEndTime);
          }
          final DateTime _tmpEndTime = __dateTimeTypeConverter.stringToDateTime(_tmp_1);
          _result.setEndTime(_tmpEndTime);
          final String _tmpCoverImageFileId;
          if (_stmt.isNull(_columnIndexOfCoverImageFileId)) {
            _tmpCoverImageFileId = null;
          } else {
            _tmpCoverImageFileId = _stmt.getText(_columnIndexOfCoverImageFileId);
          }
          _result.setCoverImageFileId(_tmpCoverImageFileId);
          final String _tmpOriginType;
          if (_stmt.isNull(_columnIndexOfOriginType)) {
            _tmpOriginType = null;
          } else {
            _tmpOriginType = _stmt.getText(_columnIndexOfOriginType);
          }
          _result.setOriginType(_tmpOriginType);
          final String _tmpOriginId;
          if (_stmt.isNull(_columnIndexOfOriginId)) {
            _tmpOriginId = null;
          } else {
            _tmpOriginId = _stmt.getText(_columnIndexOfOriginId);
          }
          _result.setOriginId(_tmpOriginId);
          final boolean _tmpIsOriginPublic;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsOriginPublic));
          _tmpIsOriginPublic = _tmp_2 != 0;
          _result.setOriginPublic(_tmpIsOriginPublic);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpDiscussionCommunityId;
          if (_stmt.isNull(_columnIndexOfDiscussionCommunityId)) {
            _tmpDiscussionCommunityId = null;
          } else {
            _tmpDiscussionCommunityId = _stmt.getText(_columnIndexOfDiscussionCommunityId);
          }
          _result.setDiscussionCommunityId(_tmpDiscussionCommunityId);
          final String _tmpTargetCommunityId;
          if (_stmt.isNull(_columnIndexOfTargetCommunityId)) {
            _tmpTargetCommunityId = null;
          } else {
            _tmpTargetCommunityId = _stmt.getText(_columnIndexOfTargetCommunityId);
          }
          _result.setTargetCommunityId(_tmpTargetCommunityId);
          final String _tmpPostId;
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null;
          } else {
            _tmpPostId = _stmt.getText(_columnIndexOfPostId);
          }
          _result.setPostId(_tmpPostId);
          final int _tmpRsvpCount;
          _tmpRsvpCount = (int) (_stmt.getLong(_columnIndexOfRsvpCount));
          _result.setRsvpCount(_tmpRsvpCount);
          final int _tmpInterestedCount;
          _tmpInterestedCount = (int) (_stmt.getLong(_columnIndexOfInterestedCount));
          _result.setInterestedCount(_tmpInterestedCount);
          final boolean _tmpIsLocationVisible;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsLocationVisible));
          _tmpIsLocationVisible = _tmp_3 != 0;
          _result.setLocationVisible(_tmpIsLocationVisible);
          final String _tmpLocation;
          if (_stmt.isNull(_columnIndexOfLocation)) {
            _tmpLocation = null;
          } else {
            _tmpLocation = _stmt.getText(_columnIndexOfLocation);
          }
          _result.setLocation(_tmpLocation);
          final String _tmpExternalUrl;
          if (_stmt.isNull(_columnIndexOfExternalUrl)) {
            _tmpExternalUrl = null;
          } else {
            _tmpExternalUrl = _stmt.getText(_columnIndexOfExternalUrl);
          }
          _result.setExternalUrl(_tmpExternalUrl);
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfMetadata);
          }
          final JsonObject _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp_4);
          _result.setMetadata(_tmpMetadata);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _result.setPath(_tmpPath);
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final DateTime _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _result.setCreatedAt(_tmpCreatedAt);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          final DateTime _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          final DateTime _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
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

  /**
   * Blocking lookup of many events by id in one query. The result holds one entity per matching
   * row, in the order SQLite returns them rather than the order of eventIds. Ids with no row are
   * simply absent.
   */
  @Override
  @NonNull
  public List<EventEntity> getByIdsNowImpl(@NonNull final List<String> eventIds) {
    // The SQL is built at call time because the number of placeholders depends on the list size,
    // so the statement text varies from call to call.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM event WHERE eventId IN (");
    // The list must not be null: size() is called before anything else, so a null list throws
    // NullPointerException here, before any connection is used.
    final int _inputSize = eventIds.size();
    // Adds one ? per element, separated by commas, so for three ids the SQL ends with IN (?,?,?).
    // An empty list gives IN (), which SQLite accepts and which matches no row, so the result is
    // an empty list. A very long list can exceed SQLite's limit on bound parameters and make
    // prepare fail.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Read-only and without a transaction, like getByIdNowImpl.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binds the ids in list order to positions 1 to n, matching the placeholders. A null
        // element binds NULL and matches nothing. A repeated id still matches its row only once,
        // because IN only tests membership.
        for (String _item : eventIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfPublicId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publicId");
        final int _columnIndexOfEventId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTime");
        final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endTime");
        final int _columnIndexOfCoverImageFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImageFileId");
        final int _columnIndexOfOriginType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originType");
        final int _columnIndexOfOriginId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originId");
        final int _columnIndexOfIsOriginPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOriginPublic");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfDiscussionCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "discussionCommunityId");
        final int _columnIndexOfTargetCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetCommunityId");
        final int _columnIndexOfPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postId");
        final int _columnIndexOfRsvpCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rsvpCount");
        final int _columnIndexOfInterestedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "interestedCount");
        final int _columnIndexOfIsLocationVisible = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLocationVisible");
        final int _columnIndexOfLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "location");
        final int _columnIndexOfExternalUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "externalUrl");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final List<EventEntity> _result = new ArrayList<EventEntity>();
        // Each result row becomes a new entity appended to the list, independent of how many ids
        // were passed in.
        while (_stmt.step()) {
          final EventEntity _item_1;
          _item_1 = new EventEntity();
          final String _tmpPublicId;
          if (_stmt.isNull(_columnIndexOfPublicId)) {
            _tmpPublicId = null;
          } else {
            _tmpPublicId = _stmt.getText(_columnIndexOfPublicId);
          }
          _item_1.setPublicId(_tmpPublicId);
          final String _tmpEventId;
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null;
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId);
          }
          _item_1.setEventId(_tmpEventId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item_1.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item_1.setDescription(_tmpDescription);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          _item_1.setType(_tmpType);
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _item_1.setStatus(_tmpStatus);
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartTime);
          }
          final DateTime _tmpStartTime = __dateTimeTypeConverter.stringToDateTime(_tmp);
          _item_1.setStartTime(_tmpStartTime);
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfEndTime);
          }
          final DateTime _tmpEndTime = __dateTimeTypeConverter.stringToDateTime(_tmp_1);
          _item_1.setEndTime(_tmpEndTime);
          final String _tmpCoverImageFileId;
          if (_stmt.isNull(_columnIndexOfCoverImageFileId)) {
            _tmpCoverImageFileId = null;
          } else {
            _tmpCoverImageFileId = _stmt.getText(_columnIndexOfCoverImageFileId);
          }
          _item_1.setCoverImageFileId(_tmpCoverImageFileId);
          final String _tmpOriginType;
          if (_stmt.isNull(_columnIndexOfOriginType)) {
            _tmpOriginType = null;
          } else {
            _tmpOriginType = _stmt.getText(_columnIndexOfOriginType);
          }
          _item_1.setOriginType(_tmpOriginType);
          final String _tmpOriginId;
          if (_stmt.isNull(_columnIndexOfOriginId)) {
            _tmpOriginId = null;
          } else {
            _tmpOriginId = _stmt.getText(_columnIndexOfOriginId);
          }
          _item_1.setOriginId(_tmpOriginId);
          final boolean _tmpIsOriginPublic;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsOriginPublic));
          _tmpIsOriginPublic = _tmp_2 != 0;
          _item_1.setOriginPublic(_tmpIsOriginPublic);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _item_1.setUserId(_tmpUserId);
          final String _tmpDiscussionCommunityId;
          if (_stmt.isNull(_columnIndexOfDiscussionCommunityId)) {
            _tmpDiscussionCommunityId = null;
          } else {
            _tmpDiscussionCommunityId = _stmt.getText(_columnIndexOfDiscussionCommunityId);
          }
          _item_1.setDiscussionCommunityId(_tmpDiscussionCommunityId);
          final String _tmpTargetCommunityId;
          if (_stmt.isNull(_columnIndexOfTargetCommunityId)) {
            _tmpTargetCommunityId = null;
          } else {
            _tmpTargetCommunityId = _stmt.getText(_columnIndexOfTargetCommunityId);
          }
          _item_1.setTargetCommunityId(_tmpTargetCommunityId);
          final String _tmpPostId;
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null;
          } else {
            _tmpPostId = _stmt.getText(_columnIndexOfPostId);
          }
          _item_1.setPostId(_tmpPostId);
          final int _tmpRsvpCount;
          _tmpRsvpCount = (int) (_stmt.getLong(_columnIndexOfRsvpCount));
          _item_1.setRsvpCount(_tmpRsvpCount);
          final int _tmpInterestedCount;
          _tmpInterestedCount = (int) (_stmt.getLong(_columnIndexOfInterestedCount));
          _item_1.setInterestedCount(_tmpInterestedCount);
          final boolean _tmpIsLocationVisible;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsLocationVisible));
          _tmpIsLocationVisible = _tmp_3 != 0;
          _item_1.setLocationVisible(_tmpIsLocationVisible);
          final String _tmpLocation;
          if (_stmt.isNull(_columnIndexOfLocation)) {
            _tmpLocation = null;
          } else {
            _tmpLocation = _stmt.getText(_columnIndexOfLocation);
          }
          _item_1.setLocation(_tmpLocation);
          final String _tmpExternalUrl;
          if (_stmt.isNull(_columnIndexOfExternalUrl)) {
            _tmpExternalUrl = null;
          } else {
            _tmpExternalUrl = _stmt.getText(_columnIndexOfExternalUrl);
          }
          _item_1.setExternalUrl(_tmpExternalUrl);
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfMetadata);
          }
          final JsonObject _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp_4);
          _item_1.setMetadata(_tmpMetadata);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _item_1.setPath(_tmpPath);
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final DateTime _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_5);
          _item_1.setCreatedAt(_tmpCreatedAt);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          final DateTime _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _item_1.setUpdatedAt(_tmpUpdatedAt);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          final DateTime _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
          _item_1.setExpiresAt(_tmpExpiresAt);
          _result.add(_item_1);
        }
        // Returns the list even when it is empty. The statement is closed in finally after the
        // return value has been computed.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Observes the one event that sorts first among the rows that pass the enabled filters, whose
   * updatedAt is after now, and that are not already recorded under this hash and nonce in the
   * paging-id table. Each filter is switched by its boolean, so a false flag makes the paired
   * value irrelevant.
   */
  @Override
  @NonNull
  public Flowable<EventEntity> getLatestEventImpl(final boolean isFilterByOriginType,
      final String originType, final boolean isFilterByOriginId, final String originId,
      final boolean isFilterByUserId, final String userId, final boolean isFilterByStatus,
      final String status, final boolean isFilterByType, final String type, final int hash,
      final int nonce, @NonNull final DateTime now, final String sortBy, final String orderBy) {
    // Each filter has the form (? = 0 OR column = ?). With the flag bound as 0, the first test is
    // true and the row passes whatever the value is. With the flag bound as 1, the column must
    // equal the value. For example, isFilterByStatus true with status 'ended' keeps only rows
    // whose status is 'ended'. A true flag with a null value keeps nothing, since column = NULL is
    // never true.
    final String _sql = "SELECT * FROM event WHERE (? = 0 OR originType = ?) AND (? = 0 OR originId = ?) AND (? = 0 OR userId = ?) AND (? = 0 OR status = ?) AND (? = 0 OR type = ?) AND updatedAt > ? AND eventId NOT IN (SELECT id FROM amity_paging_id WHERE hash = ? AND nonce = ?) ORDER BY CASE WHEN ? = 'startTime' AND ? = 'asc' THEN startTime END ASC, CASE WHEN ? = 'startTime' AND ? = 'desc' THEN startTime END DESC, CASE WHEN ? = 'createdAt' AND ? = 'asc' THEN createdAt END ASC, CASE WHEN ? = 'createdAt' AND ? = 'desc' THEN createdAt END DESC LIMIT 1";
    // Listens on both tables, so the result is recomputed when events change and also when the
    // paging-id table changes, since that table decides which events are left out.
    return RxRoom.createFlowable(__db, false, new String[] {"event",
        "amity_paging_id"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Flags are bound as 1 or 0 so that the SQL test ? = 0 can switch the paired filter off.
        // Positions alternate flag and value for originType, originId, userId, status and type,
        // filling 1 to 10.
        final int _tmp = isFilterByOriginType ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // originType is bound even when its flag is off; in that case its value, null or not, has
        // no effect on the result.
        if (originType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, originType);
        }
        _argIndex = 3;
        final int _tmp_1 = isFilterByOriginId ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 4;
        if (originId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, originId);
        }
        _argIndex = 5;
        final int _tmp_2 = isFilterByUserId ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_2);
        _argIndex = 6;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        _argIndex = 7;
        final int _tmp_3 = isFilterByStatus ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_3);
        _argIndex = 8;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 9;
        final int _tmp_4 = isFilterByType ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_4);
        _argIndex = 10;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _argIndex = 11;
        // now goes through the same date converter as the stored timestamps, and updatedAt > ?
        // compares the two as text. Only rows whose stored text sorts after the converted now
        // pass, and a NULL updatedAt never passes.
        final String _tmp_5 = __dateTimeTypeConverter.dateTimeToString(now);
        if (_tmp_5 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp_5);
        }
        // hash and nonce select one set of entries in the paging-id table, and any eventId listed
        // there for that pair is dropped by NOT IN. If that subquery returns a NULL id, NOT IN is
        // never true and no row qualifies.
        _argIndex = 12;
        _stmt.bindLong(_argIndex, hash);
        _argIndex = 13;
        _stmt.bindLong(_argIndex, nonce);
        // sortBy and orderBy are bound four times each, at positions 14 to 21, because each of the
        // four CASE terms in ORDER BY tests them again. The binding order must follow the pairs as
        // they appear in the SQL.
        _argIndex = 14;
        if (sortBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sortBy);
        }
        _argIndex = 15;
        if (orderBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, orderBy);
        }
        // At most one CASE term yields a value per call. With sortBy 'createdAt' and orderBy
        // 'desc', the first three terms are NULL for every row and the fourth orders by createdAt
        // descending. SQLite treats NULL as smaller than any value, so rows with a NULL sort
        // column come first in ascending order and last in descending order. A sortBy or orderBy
        // that matches no term leaves every term NULL, and the query then does not decide which
        // row comes back.
        _argIndex = 16;
        if (sortBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sortBy);
        }
        _argIndex = 17;
        if (orderBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, orderBy);
        }
        _argIndex = 18;
        if (sortBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sortBy);
        }
        _argIndex = 19;
        if (orderBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, orderBy);
        }
        _argIndex = 20;
        if (sortBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sortBy);
        }
        _argIndex = 21;
        if (orderBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, orderBy);
        }
        final int _columnIndexOfPublicId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publicId");
        final int _columnIndexOfEventId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startTime");
        final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endTime");
        final int _columnIndexOfCoverImageFileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImageFileId");
        final int _columnIndexOfOriginType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originType");
        final int _columnIndexOfOriginId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originId");
        final int _columnIndexOfIsOriginPublic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOriginPublic");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfDiscussionCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "discussionCommunityId");
        final int _columnIndexOfTargetCommunityId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetCommunityId");
        final int _columnIndexOfPostId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postId");
        final int _columnIndexOfRsvpCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rsvpCount");
        final int _columnIndexOfInterestedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "interestedCount");
        final int _columnIndexOfIsLocationVisible = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLocationVisible");
        final int _columnIndexOfLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "location");
        final int _columnIndexOfExternalUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "externalUrl");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final EventEntity _result;
        // LIMIT 1 means at most one row is read. The lambda returns null when the filters leave no
        // row.
        if (_stmt.step()) {
          _result = new EventEntity();
          final String _tmpPublicId;
          if (_stmt.isNull(_columnIndexOfPublicId)) {
            _tmpPublicId = null;
          } else {
            _tmpPublicId = _stmt.getText(_columnIndexOfPublicId);
          }
          _result.setPublicId(_tmpPublicId);
          final String _tmpEventId;
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null;
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId);
          }
          _result.setEventId(_tmpEventId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _result.setDescription(_tmpDescription);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          _result.setType(_tmpType);
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _result.setStatus(_tmpStatus);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfStartTime);
          }
          final DateTime _tmpStartTime = __dateTimeTypeConverter.stringToDateTime(_tmp_6);
          _result.setStartTime(_tmpStartTime);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfEndTime);
          }
          final DateTime _tmpEndTime = __dateTimeTypeConverter.stringToDateTime(_tmp_7);
          _result.setEndTime(_tmpEndTime);
          final String _tmpCoverImageFileId;
          if (_stmt.isNull(_columnIndexOfCoverImageFileId)) {
            _tmpCoverImageFileId = null;
          } else {
            _tmpCoverImageFileId = _stmt.getText(_columnIndexOfCoverImageFileId);
          }
          _result.setCoverImageFileId(_tmpCoverImageFileId);
          final String _tmpOriginType;
          if (_stmt.isNull(_columnIndexOfOriginType)) {
            _tmpOriginType = null;
          } else {
            _tmpOriginType = _stmt.getText(_columnIndexOfOriginType);
          }
          _result.setOriginType(_tmpOriginType);
          final String _tmpOriginId;
          if (_stmt.isNull(_columnIndexOfOriginId)) {
            _tmpOriginId = null;
          } else {
            _tmpOriginId = _stmt.getText(_columnIndexOfOriginId);
          }
          _result.setOriginId(_tmpOriginId);
          final boolean _tmpIsOriginPublic;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsOriginPublic));
          _tmpIsOriginPublic = _tmp_8 != 0;
          _result.setOriginPublic(_tmpIsOriginPublic);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          _result.setUserId(_tmpUserId);
          final String _tmpDiscussionCommunityId;
          if (_stmt.isNull(_columnIndexOfDiscussionCommunityId)) {
            _tmpDiscussionCommunityId = null;
          } else {
            _tmpDiscussionCommunityId = _stmt.getText(_columnIndexOfDiscussionCommunityId);
          }
          _result.setDiscussionCommunityId(_tmpDiscussionCommunityId);
          final String _tmpTargetCommunityId;
          if (_stmt.isNull(_columnIndexOfTargetCommunityId)) {
            _tmpTargetCommunityId = null;
          } else {
            _tmpTargetCommunityId = _stmt.getText(_columnIndexOfTargetCommunityId);
          }
          _result.setTargetCommunityId(_tmpTargetCommunityId);
          final String _tmpPostId;
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null;
          } else {
            _tmpPostId = _stmt.getText(_columnIndexOfPostId);
          }
          _result.setPostId(_tmpPostId);
          final int _tmpRsvpCount;
          _tmpRsvpCount = (int) (_stmt.getLong(_columnIndexOfRsvpCount));
          _result.setRsvpCount(_tmpRsvpCount);
          final int _tmpInterestedCount;
          _tmpInterestedCount = (int) (_stmt.getLong(_columnIndexOfInterestedCount));
          _result.setInterestedCount(_tmpInterestedCount);
          final boolean _tmpIsLocationVisible;
          final int _tmp_9;
          _tmp_9 = (int) (_stmt.getLong(_columnIndexOfIsLocationVisible));
          _tmpIsLocationVisible = _tmp_9 != 0;
          _result.setLocationVisible(_tmpIsLocationVisible);
          final String _tmpLocation;
          if (_stmt.isNull(_columnIndexOfLocation)) {
            _tmpLocation = null;
          } else {
            _tmpLocation = _stmt.getText(_columnIndexOfLocation);
          }
          _result.setLocation(_tmpLocation);
          final String _tmpExternalUrl;
          if (_stmt.isNull(_columnIndexOfExternalUrl)) {
            _tmpExternalUrl = null;
          } else {
            _tmpExternalUrl = _stmt.getText(_columnIndexOfExternalUrl);
          }
          _result.setExternalUrl(_tmpExternalUrl);
          final String _tmp_10;
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfMetadata);
          }
          final JsonObject _tmpMetadata = __jsonObjectTypeConverter.stringToJsonObject(_tmp_10);
          _result.setMetadata(_tmpMetadata);
          final String _tmpPath;
          if (_stmt.isNull(_columnIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _stmt.getText(_columnIndexOfPath);
          }
          _result.setPath(_tmpPath);
          final String _tmp_11;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final DateTime _tmpCreatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_11);
          _result.setCreatedAt(_tmpCreatedAt);
          final String _tmp_12;
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_12 = null;
          } else {
            _tmp_12 = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          final DateTime _tmpUpdatedAt = __dateTimeTypeConverter.stringToDateTime(_tmp_12);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final String _tmp_13;
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmp_13 = null;
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfExpiresAt);
          }
          final DateTime _tmpExpiresAt = __dateTimeTypeConverter.stringToDateTime(_tmp_13);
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

  /**
   * Removes every row of the event table in one write transaction. The paging-id table is not
   * touched.
   */
  @Override
  public void deleteAll() {
    final String _sql = "DELETE FROM event";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A DELETE produces no result rows, so a single step() runs it to completion; the
        // changed-row count is not read here.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Deletes rows with this eventId directly by SQL, without needing an entity, and returns how
   * many rows were removed.
   */
  @Override
  public int deleteByIdImpl(@NonNull final String eventId) {
    final String _sql = "DELETE FROM event WHERE eventId = ?";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (eventId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, eventId);
        }
        _stmt.step();
        // The count is read right after step() on the same connection, so it reflects this DELETE:
        // 1 when one row had that id, and 0 when none did.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Rewrites eventId to the value it already holds. The data stays the same, but SQLite still
   * records an UPDATE on each matched row of the event table. Room's table-change tracking
   * therefore marks the table changed, and every Flowable watching it, such as those from
   * getEventImpl and observeEventImpl, runs its query again.
   */
  @Override
  public void notifyChanges(@NonNull final String eventId) {
    // The same id is bound at positions 1 and 2. If no row has that id, the UPDATE touches nothing
    // and no watcher is woken.
    final String _sql = "UPDATE event SET eventId = ? WHERE eventId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (eventId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, eventId);
        }
        _argIndex = 2;
        if (eventId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, eventId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns an empty list because the DAO creates its two converters itself as fields, so the
   * database is not asked to supply any converter instances.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
