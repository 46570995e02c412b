/*
 * Keeps each active channel's local read-to segment up to date from that channel's latest message.
 * The start method follows the current account's active channel ids and, whenever that id list
 * changes, drops the old per-channel subscriptions and opens one per channel. For each channel, a
 * newly seen message segment is stored into the channel's extra record only when the message is
 * the current user's own or the channel is marked as reading. The two static functions below hold
 * the filter and the merge step that these subscriptions share.
 */
package com.syvavia.ekosdk;

import com.elvivik.socialcloud.sdk.AmityCoreClient;
import com.syvavia.ekosdk.internal.EkoMessageEntity;
import com.syvavia.ekosdk.internal.data.EkoDatabase;
import com.syvavia.ekosdk.internal.data.UserDatabase;
import com.syvavia.ekosdk.internal.data.dao.EkoAccountDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelExtraDao;
import com.syvavia.ekosdk.internal.data.dao.EkoMessageDao;
import com.syvavia.ekosdk.internal.data.model.EkoAccount;
import com.google.common.base.Objects;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

@Deprecated
class EkoChannelReader {

    /**
     * Runs for each message that reaches the filter: a message from the current user always
     * passes, and any other message passes only when the channel's extra row exists and its read
     * status is READING. It reads the extra synchronously, so it does blocking database work on
     * whatever thread the message stream emits on.
     */
    private static Predicate<EkoMessageEntity> FILTER_MY_MESSAGE_OR_READING_CHANNEL = (message) -> {
        if (Objects.equal(message.getUserId(), AmityCoreClient.INSTANCE.getUserId())) {
            return true;
        } else {
            EkoChannelExtraDao channelExtraDao = UserDatabase.get().channelExtraDao();
            EkoChannelExtra extra = channelExtraDao.getByIdNow(message.getChannelId());
            return (extra != null && Objects.equal(EkoChannelReadStatus.READING, extra.getReadStatus()));
        }
    };

    /**
     * Only moves the local read-to segment forward: with a stored segment of 5, a message in
     * segment 7 gives 7, and a message in segment 3 leaves it at 5.
     */
    private static BiFunction<EkoMessageEntity, EkoChannelExtra, EkoChannelExtra> SET_LOCAL_READ_TO_SEGMENT_FUNCTION = (message, extra) -> {
        extra.setLocalReadToSegment(Math.max(extra.getLocalReadToSegment(), message.getChannelSegment()));
        return extra;
    };

    private EkoChannelReader() {

    }

    private void start() {
        EkoAccountDao accountDao = EkoDatabase.get().accountDao();
        EkoChannelDao channelDao = UserDatabase.get().channelDao();
        EkoMessageDao messageDao = UserDatabase.get().messageDao();
        EkoChannelExtraDao channelExtraDao = UserDatabase.get().channelExtraDao();

        CompositeDisposable disposable = new CompositeDisposable();

        // The account is read once, and its active channel ids then form a live stream;
        // distinctUntilChanged skips rebuilding the subscriptions when an identical id list is
        // emitted again.
        accountDao.getCurrentAccountSingle()
                .flatMapPublisher((account) -> channelDao.getActiveIds(account.getUserId()))
                .distinctUntilChanged()
                .doOnNext((channelIds) -> {
                    // Clearing first disposes every subscription made for the previous id list, so
                    // channels that are no longer active stop being tracked and none is tracked
                    // twice.
                    disposable.clear();
                    for (String channelId : channelIds) {
                        // distinct keeps every segment seen during this subscription, so each
                        // segment is processed at most once per channel. zip then pairs the
                        // message with the first extra emitted for its channel and completes, and
                        // the merged extra is written back.
                        disposable.add(messageDao.getLatestMessage(channelId)
                                .distinct(EkoMessageEntity::getChannelSegment)
                                .filter(FILTER_MY_MESSAGE_OR_READING_CHANNEL)
                                .flatMap((message) -> Flowable.zip(
                                        Flowable.just(message),
                                        channelExtraDao.getById(message.getChannelId()),
                                        SET_LOCAL_READ_TO_SEGMENT_FUNCTION))
                                .doOnNext(channelExtraDao::update)
                                .subscribe());
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    static void init() {
        new EkoChannelReader().start();
    }
}
