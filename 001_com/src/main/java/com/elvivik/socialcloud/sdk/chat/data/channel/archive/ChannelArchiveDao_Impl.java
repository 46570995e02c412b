/*
 * Stores and reads channel archive records, each a channel id with the time it was archived, in
 * the channel_archive table through Room. Writes go through one insert adapter built in the
 * constructor, which turns an entity into a two-column row and writes it with replace-on-conflict.
 * Both read paths run the same query, newest archivedAt first, and rebuild entities with the
 * shared DateTime converter. getAll runs once on the calling thread, while listenAll returns a
 * Flowable that re-runs the query when the table changes. The two delete methods remove one
 * channel's rows or every row.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.archive;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelArchiveDao_Impl implements ChannelArchiveDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<ChannelArchiveEntity> __insertAdapterOfChannelArchiveEntity;

  // One converter instance serves the insert binding and both readers, so archivedAt is written
  // and parsed with the same text format.
  private final DateTimeTypeConverter __dateTimeTypeConverter = new DateTimeTypeConverter();

  public ChannelArchiveDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO and reused by insert and insertAll; bind fills the two placeholders in
    // the same order as the column list in createQuery.
    this.__insertAdapterOfChannelArchiveEntity = new EntityInsertAdapter<ChannelArchiveEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a repeat insert that clashes on a unique key overwrite the old row
        // instead of failing.
        return "INSERT OR REPLACE INTO `channel_archive` (`channelId`,`archivedAt`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ChannelArchiveEntity entity) {
        // A null channel id is bound as SQL NULL rather than skipped, so placeholder 1 is always
        // filled.
        if (entity.getChannelId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getChannelId());
        }
        // The DateTime is stored as the converter's text form; a null result from the converter is
        // written as NULL.
        final String _tmp = __dateTimeTypeConverter.dateTimeToString(entity.getArchivedAt());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp);
        }
      }
    };
  }

  @Override
  public void insert(final ChannelArchiveEntity entity) {
    // A null entity is rejected before any database work starts.
    if (entity == null) throw new NullPointerException();
    // The flags ask for a writable connection inside a transaction, and the call blocks the
    // calling thread until the insert finishes.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfChannelArchiveEntity.insert(_connection, entity);
      return null;
    });
  }

  @Override
  public void insertAll(final List<ChannelArchiveEntity> entities) {
    if (entities == null) throw new NullPointerException();
    // The whole list is written in one transaction, so if one row throws, the rows before it are
    // rolled back too.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfChannelArchiveEntity.insert(_connection, entities);
      return null;
    });
  }

  @Override
  public List<ChannelArchiveEntity> getAll() {
    final String _sql = "SELECT * FROM channel_archive ORDER BY archivedAt DESC";
    // Read-only and with no transaction, because this is a single SELECT.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Both indexes are looked up by name once per query; the lookup throws if the result lacks
        // either column.
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfArchivedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "archivedAt");
        final List<ChannelArchiveEntity> _result = new ArrayList<ChannelArchiveEntity>();
        while (_stmt.step()) {
          final ChannelArchiveEntity _item;
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          final String _tmpArchivedAtRaw;
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAtRaw = null;
          } else {
            _tmpArchivedAtRaw = _stmt.getText(_columnIndexOfArchivedAt);
          }
          // A NULL archivedAt reaches the converter as null, so what comes back for it depends on
          // the converter.
          final DateTime _tmpArchivedAt = __dateTimeTypeConverter.stringToDateTime(_tmpArchivedAtRaw);
          _item = new ChannelArchiveEntity(_tmpChannelId,_tmpArchivedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a row fails to map.
        _stmt.close();
      }
    });
  }

  @Override
  public Flowable<List<ChannelArchiveEntity>> listenAll() {
    final String _sql = "SELECT * FROM channel_archive ORDER BY archivedAt DESC";
    // Emits the full list on subscription and again each time channel_archive is invalidated, with
    // the same row mapping as getAll.
    return RxRoom.createFlowable(__db, false, new String[] {"channel_archive"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channelId");
        final int _columnIndexOfArchivedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "archivedAt");
        final List<ChannelArchiveEntity> _result = new ArrayList<ChannelArchiveEntity>();
        while (_stmt.step()) {
          final ChannelArchiveEntity _item;
          final String _tmpChannelId;
          if (_stmt.isNull(_columnIndexOfChannelId)) {
            _tmpChannelId = null;
          } else {
            _tmpChannelId = _stmt.getText(_columnIndexOfChannelId);
          }
          final String _tmpArchivedAtRaw;
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAtRaw = null;
          } else {
            _tmpArchivedAtRaw = _stmt.getText(_columnIndexOfArchivedAt);
          }
          final DateTime _tmpArchivedAt = __dateTimeTypeConverter.stringToDateTime(_tmpArchivedAtRaw);
          _item = new ChannelArchiveEntity(_tmpChannelId,_tmpArchivedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void delete(final String channelId) {
    final String _sql = "DELETE FROM channel_archive WHERE channelId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id binds NULL, and since "channelId = NULL" is never true in SQL, that case
        // deletes no rows.
        if (channelId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, channelId);
        }
        // One step runs the DELETE; the count of removed rows is not read or returned.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAll() {
    final String _sql = "DELETE FROM channel_archive";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The empty list means the DAO needs no type converters supplied from outside; its converters
    // are the fields it creates itself.
    return Collections.emptyList();
  }
}
