/*
 * Implements AcknowledgedPurchaseDao on top of Room, storing bare tokens in the
 * AcknowledgedPurchase table and token, product id, product type and count rows in the
 * AcknowledgedPurchaseResult table. The constructor prepares reusable insert and delete statements
 * once. Each public method hands its work to CoroutinesRoom.execute, so it runs as a suspending
 * call whose result reaches the caller through the Continuation. Writes run inside a database
 * transaction that commits only if the statement succeeds. Reads build a query, bind its
 * arguments, walk the cursor into entity objects, and then close the cursor and release the query.
 * Product types are stored as their enum constant names through the two private converters.
 */
package ru.jalnotro.sdk.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ru.jalnotro.sdk.model.MarketProductType;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AcknowledgedPurchaseDao_Impl implements AcknowledgedPurchaseDao {
  // Database that every adapter and query runs against; it also supplies the begin, commit and end
  // transaction calls used by the write methods.
  private final RoomDatabase __db;

  // Binds an AcknowledgedPurchaseResult's four fields to an INSERT OR ABORT. Inserting a token
  // that is already present raises a constraint error rather than replacing the row, because token
  // is the table's primary key.
  private final EntityInsertionAdapter<AcknowledgedPurchaseResult> __insertionAdapterOfAcknowledgedPurchaseResult;

  // Token-only counterpart of the result insert adapter, with the same abort-on-duplicate-token
  // behaviour.
  private final EntityInsertionAdapter<AcknowledgedPurchase> __insertionAdapterOfAcknowledgedPurchase;

  // Deletes the AcknowledgedPurchase row whose token matches the given entity; the token is the
  // only field bound.
  private final EntityDeletionOrUpdateAdapter<AcknowledgedPurchase> __deletionAdapterOfAcknowledgedPurchase;

  // Compiled once and reused by delete(String). Each use must acquire the statement and then
  // release it, which delete does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AcknowledgedPurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAcknowledgedPurchaseResult = new EntityInsertionAdapter<AcknowledgedPurchaseResult>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `AcknowledgedPurchaseResult` (`token`,`productId`,`productType`,`count`) VALUES (?,?,?,?)";
      }

      // Parameter positions 1 to 4 follow the column order of the INSERT above. A null field is
      // bound as SQL NULL, which the table's NOT NULL columns then reject.
      @Override
      public void bind(SupportSQLiteStatement statement, AcknowledgedPurchaseResult value) {
        if (value.getToken() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getToken());
        }
        if (value.getProductId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getProductId());
        }
        if (value.getProductType() == null) {
          statement.bindNull(3);
        } else {
          // The enum is written as its constant name, e.g. SUBSCRIPTION becomes the text
          // SUBSCRIPTION, which is exactly what the reading converter accepts back.
          final String _tmp = __MarketProductType_enumToString(value.getProductType());
          statement.bindString(3, _tmp);
        }
        // count is a primitive int, so it needs no null check.
        statement.bindLong(4, value.getCount());
      }
    };
    this.__insertionAdapterOfAcknowledgedPurchase = new EntityInsertionAdapter<AcknowledgedPurchase>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `AcknowledgedPurchase` (`token`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AcknowledgedPurchase value) {
        if (value.getToken() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getToken());
        }
      }
    };
    this.__deletionAdapterOfAcknowledgedPurchase = new EntityDeletionOrUpdateAdapter<AcknowledgedPurchase>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AcknowledgedPurchase` WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AcknowledgedPurchase value) {
        if (value.getToken() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getToken());
        }
      }
    };
    // Deletes from the result table, not from AcknowledgedPurchase. SQLite table names are
    // case-insensitive, so the lower-case name matches AcknowledgedPurchaseResult.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM acknowledgedpurchaseresult WHERE token = ?";
        return _query;
      }
    };
  }

  // Maps each MarketProductType to its constant name, and null passes through as null. An enum
  // constant with no case here throws IllegalArgumentException when a row holding it is stored.
  private String __MarketProductType_enumToString(@Nullable final MarketProductType _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case ONE_TIME_PURCHASE: return "ONE_TIME_PURCHASE";
      case REPEATABLE_PURCHASE: return "REPEATABLE_PURCHASE";
      case SUBSCRIPTION: return "SUBSCRIPTION";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }}
  }

  // Reverse of the enum-to-string mapping, used when reading rows. Any stored text other than the
  // three names throws IllegalArgumentException, which fails the whole read.
  private MarketProductType __MarketProductType_stringToEnum(@Nullable final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case "ONE_TIME_PURCHASE": return MarketProductType.ONE_TIME_PURCHASE;
      case "REPEATABLE_PURCHASE": return MarketProductType.REPEATABLE_PURCHASE;
      case "SUBSCRIPTION": return MarketProductType.SUBSCRIPTION;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }}
  }

  // Passing true makes CoroutinesRoom run the call in Room's transaction context. The explicit
  // begin, commit and end calls make the insert atomic: if insert throws, setTransactionSuccessful
  // is skipped and endTransaction rolls back.
  @Override
  public Object insert(final AcknowledgedPurchaseResult acknowledgedPurchase,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAcknowledgedPurchaseResult.insert(acknowledgedPurchase);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern as insert, applied to the single-column AcknowledgedPurchase table.
  @Override
  public Object insertDeprecated(final AcknowledgedPurchase acknowledgedPurchase,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAcknowledgedPurchase.insert(acknowledgedPurchase);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes a row by token through the deletion adapter. A token with no matching row deletes
  // nothing and does not fail.
  @Override
  public Object deleteDeprecated(final AcknowledgedPurchase acknowledgedPurchase,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfAcknowledgedPurchase.handle(acknowledgedPurchase);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the AcknowledgedPurchaseResult row with the given token. The shared statement is bound
  // before the transaction starts and released only after endTransaction, so it goes back for
  // reuse whether the delete succeeds or throws.
  @Override
  public Object delete(final String token, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (token == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, token);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Builds the IN list to fit the input: three tokens give IN (?,?,?), with the tokens bound to
  // arguments 1, 2 and 3 in list order. Binding happens on the calling thread, while the cursor
  // work runs inside the callable with a cancellation signal, so cancelling the coroutine can stop
  // the query.
  @Override
  public Object findByTokens(final List<String> tokens,
      final Continuation<? super List<AcknowledgedPurchaseResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM acknowledgedpurchaseresult WHERE token IN (");
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null entry is bound as NULL, which under SQL comparison equals no token, so it matches no
    // row.
    for (String _item : tokens) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AcknowledgedPurchaseResult>>() {
      @Override
      public List<AcknowledgedPurchaseResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * gives no fixed column order, so each index is looked up by name; a missing
          // column throws IllegalArgumentException.
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          // The list is sized from the cursor's row count, so it does not grow while being filled.
          final List<AcknowledgedPurchaseResult> _result = new ArrayList<AcknowledgedPurchaseResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AcknowledgedPurchaseResult _item_1;
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            final String _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            }
            final MarketProductType _tmpProductType;
            // productType is NOT NULL in the table, so the value is converted without a null
            // check.
            _tmpProductType = __MarketProductType_stringToEnum(_cursor.getString(_cursorIndexOfProductType));
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item_1 = new AcknowledgedPurchaseResult(_tmpToken,_tmpProductId,_tmpProductType,_tmpCount);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same query shape as findByTokens, run over the AcknowledgedPurchase table and returning
  // token-only entities.
  @Override
  public Object findByTokensDeprecated(final List<String> tokens,
      final Continuation<? super List<AcknowledgedPurchase>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM acknowledgedpurchase WHERE token IN (");
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : tokens) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AcknowledgedPurchase>>() {
      @Override
      public List<AcknowledgedPurchase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final List<AcknowledgedPurchase> _result = new ArrayList<AcknowledgedPurchase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AcknowledgedPurchase _item_1;
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            _item_1 = new AcknowledgedPurchase(_tmpToken);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The query names its four columns in a fixed order, so the loop reads them by positions 0 to 3
  // instead of looking up indices. The order in the SELECT and the positions below must change
  // together.
  @Override
  public Object getAll(
      final Continuation<? super List<AcknowledgedPurchaseResult>> $completion) {
    final String _sql = "SELECT `acknowledgedpurchaseresult`.`token` AS `token`, `acknowledgedpurchaseresult`.`productId` AS `productId`, `acknowledgedpurchaseresult`.`productType` AS `productType`, `acknowledgedpurchaseresult`.`count` AS `count` FROM acknowledgedpurchaseresult";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AcknowledgedPurchaseResult>>() {
      @Override
      public List<AcknowledgedPurchaseResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AcknowledgedPurchaseResult> _result = new ArrayList<AcknowledgedPurchaseResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AcknowledgedPurchaseResult _item;
            final String _tmpToken;
            if (_cursor.isNull(0)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(0);
            }
            final String _tmpProductId;
            if (_cursor.isNull(1)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(1);
            }
            final MarketProductType _tmpProductType;
            _tmpProductType = __MarketProductType_stringToEnum(_cursor.getString(2));
            final int _tmpCount;
            _tmpCount = _cursor.getInt(3);
            _item = new AcknowledgedPurchaseResult(_tmpToken,_tmpProductId,_tmpProductType,_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads every token from AcknowledgedPurchase; position 0 is the single aliased token column.
  @Override
  public Object getAllDeprecated(
      final Continuation<? super List<AcknowledgedPurchase>> $completion) {
    final String _sql = "SELECT `acknowledgedpurchase`.`token` AS `token` FROM acknowledgedpurchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AcknowledgedPurchase>>() {
      @Override
      public List<AcknowledgedPurchase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AcknowledgedPurchase> _result = new ArrayList<AcknowledgedPurchase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AcknowledgedPurchase _item;
            final String _tmpToken;
            if (_cursor.isNull(0)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(0);
            }
            _item = new AcknowledgedPurchase(_tmpToken);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because this class converts enums with its own private methods rather than with
  // registered type converters. SdkDataBase_Impl reports this list for the DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
