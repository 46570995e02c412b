/*
 * Declares the Room database that caches the signed-in user's server data: users, files, posts,
 * settings, streams, rooms, channels, follows, communities, polls, events, messages, comments,
 * reactions and stories, along with paging ids and query tokens. A single static instance is kept;
 * init builds or rebuilds it under the key that AmityDBEncryption supplies, and get hands it out.
 * When the file on disk cannot be opened the way init is asked to open it, the file is deleted
 * first, so cached rows are dropped rather than converted. init passes no migrations, which makes
 * BaseRoomDatabase fall back to destructive migration for any version other than the build's.
 */
package com.syvavia.ekosdk.internal.data;

import com.elvivik.socialcloud.sdk.entity.social.category.CommunityCategoryEntity;
import com.elvivik.socialcloud.sdk.social.data.category.CategoryPagingDao;
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipPagingDao;
import com.elvivik.socialcloud.sdk.social.data.community.paging.CommunityPagingDao;
import com.syvavia.ekosdk.internal.data.converter.EkoCategoryIdsTypeConverter;
import com.syvavia.ekosdk.internal.data.dao.CommunityCategoryDao;
import com.syvavia.ekosdk.internal.data.dao.CommunityDao;
import com.syvavia.ekosdk.internal.data.dao.CommunityMembershipDao;
import com.syvavia.ekosdk.internal.entity.CommunityCategoryIdEntity;
import com.syvavia.ekosdk.internal.entity.CommunityEntity;
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity;
import android.content.Context;

import androidx.room.Database;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;

import co.amity.rxremotemediator.AmityPagingId;
import co.amity.rxremotemediator.AmityQueryTokenDao;
import co.amity.rxremotemediator.AmityQueryTokenEntity;

import com.elvivik.socialcloud.sdk.api.core.encryption.AmityDBEncryption;
import com.elvivik.socialcloud.sdk.chat.data.channel.archive.ChannelArchiveDao;
import com.elvivik.socialcloud.sdk.chat.data.channel.archive.ChannelArchiveEntity;
import com.elvivik.socialcloud.sdk.chat.data.channel.paging.ChannelPagingDao;
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging.ChannelMemberSearchPagingDao;
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging.ChannelMembershipPagingDao;
import com.elvivik.socialcloud.sdk.core.data.follow.paging.FollowingPagingDao;
import com.elvivik.socialcloud.sdk.core.data.settings.network.core.user.UserSettingsDao;
import com.elvivik.socialcloud.sdk.core.data.settings.network.core.user.UserSettingsEntity;
import com.elvivik.socialcloud.sdk.core.data.settings.network.module.ModuleSettingsDao;
import com.elvivik.socialcloud.sdk.core.data.user.paging.UserPagingDao;
import com.elvivik.socialcloud.sdk.entity.core.module.ModuleSettingsEntity;
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity;
import com.elvivik.socialcloud.sdk.entity.video.stream.EkoStreamSessionEntity;
import com.elvivik.socialcloud.sdk.infra.db.DBEncryptionUtils;
import com.syvavia.ekosdk.EkoChannelExtra;
import com.syvavia.ekosdk.internal.ChatSettingsEntity;
import com.syvavia.ekosdk.internal.EkoChannelEntity;
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity;
import com.syvavia.ekosdk.internal.entity.ChannelRoleEntity;
import com.syvavia.ekosdk.internal.entity.ChannelTagEntity;
import com.syvavia.ekosdk.internal.EkoFileEntity;
import com.syvavia.ekosdk.internal.PostEntity;
import com.syvavia.ekosdk.internal.data.converter.AmityReactionMapTypeConverter;
import com.syvavia.ekosdk.internal.SocialSettingsEntity;
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoMentioneesTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoPermissionsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoRolesTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonArrayTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.JsonObjectTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.ProductTagsTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.StringListTypeConverter;
import com.syvavia.ekosdk.internal.data.dao.ChannelRoleDao;
import com.syvavia.ekosdk.internal.data.dao.EkoMessageDao;
import com.syvavia.ekosdk.internal.data.dao.MessageMarkerDao;
import com.syvavia.ekosdk.internal.data.dao.SubChannelDao;
import com.syvavia.ekosdk.internal.EkoMessageEntity;
import com.syvavia.ekosdk.internal.SubChannelEntity;
import com.syvavia.ekosdk.internal.entity.MessageFlagEntity;
import com.syvavia.ekosdk.internal.entity.MessageMarkerEntity;
import com.elvivik.socialcloud.sdk.chat.data.message.paging.MessagePagingDao;
import com.elvivik.socialcloud.sdk.chat.data.subchannel.paging.SubChannelPagingDao;
import com.syvavia.ekosdk.internal.data.dao.ChannelTagDao;
import com.syvavia.ekosdk.internal.data.dao.ChatSettingsDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelExtraDao;
import com.syvavia.ekosdk.internal.data.dao.EkoChannelMembershipDao;
import com.syvavia.ekosdk.internal.data.dao.EkoFileDao;
import com.syvavia.ekosdk.internal.data.dao.EkoFollowCountDao;
import com.syvavia.ekosdk.internal.data.dao.EkoFollowDao;
import com.syvavia.ekosdk.internal.data.dao.EkoPostDao;
import com.elvivik.socialcloud.sdk.entity.video.room.RoomEntity;
import com.elvivik.socialcloud.sdk.entity.video.room.RoomModerationEntity;
import com.elvivik.socialcloud.sdk.video.data.room.RoomDao;
import com.elvivik.socialcloud.sdk.video.data.room.RoomModerationDao;
import com.elvivik.socialcloud.sdk.video.data.room.RoomPagingDao;
import com.syvavia.ekosdk.internal.data.dao.AmityStreamPagingDao;
import com.syvavia.ekosdk.internal.data.dao.EkoStreamDao;
import com.syvavia.ekosdk.internal.data.dao.EkoStreamSessionDao;
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity;
import com.syvavia.ekosdk.internal.data.dao.EkoUserDao;
import com.syvavia.ekosdk.internal.data.dao.SocialSettingsDao;
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity;
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity;
import com.syvavia.ekosdk.sdk.BuildConfig;

import java.io.File;

/**
 * The cache of server data. Its schema follows the SDK version, and any other version is rebuilt
 * empty.
 */
@Database(entities = {UserEntity.class, EkoFileEntity.class, PostEntity.class, ChatSettingsEntity.class, SocialSettingsEntity.class, UserSettingsEntity.class, ModuleSettingsEntity.class, EkoStreamSessionEntity.class, EkoStreamEntity.class, RoomEntity.class, RoomModerationEntity.class,
        EkoChannelEntity.class, ChannelMembershipEntity.class, EkoChannelExtra.class, ChannelTagEntity.class, ChannelRoleEntity.class, ChannelArchiveEntity.class,
        EkoUserFollowStatusEntity.class, EkoFollowCountEntity.class, AmityPagingId.class, AmityQueryTokenEntity.class,
        CommunityEntity.class, CommunityCategoryEntity.class, CommunityCategoryIdEntity.class, CommunityMembershipEntity.class,
        com.syvavia.ekosdk.internal.entity.PollEntity.class,
        com.elvivik.socialcloud.sdk.entity.social.event.EventEntity.class,
        EkoMessageEntity.class, SubChannelEntity.class, MessageMarkerEntity.class, MessageFlagEntity.class, com.syvavia.ekosdk.internal.entity.CommentEntity.class,
        com.syvavia.ekosdk.internal.data.model.EkoReactionEntity.class,
        com.elvivik.socialcloud.sdk.entity.social.story.StoryEntity.class, com.elvivik.socialcloud.sdk.entity.social.story.StoryTargetEntity.class}, version = BuildConfig.EKO_USER_DATABASE_VERSION)
@TypeConverters({DateTimeTypeConverter.class, JsonObjectTypeConverter.class, EkoRolesTypeConverter.class, EkoPermissionsTypeConverter.class,
        JsonArrayTypeConverter.class, StringListTypeConverter.class, AmityReactionMapTypeConverter.class, EkoMentioneesTypeConverter.class, ProductTagsTypeConverter.class, EkoTagsTypeConverter.class, EkoCategoryIdsTypeConverter.class})
public abstract class UserDatabase extends BaseRoomDatabase {

    // The instance in use, replaced by each init that gets past its early return; init changes it
    // under the class lock, and get reads it as it stands.
    private static UserDatabase userDatabase;
    // File name in the app's database directory; init uses it to find the file for the encryption
    // checks, to delete it and to build it.
    private static final String USER_DB_NAME = "amity_user";

    /**
     * Opens the database under the user key of dbEncryption. Being a cache, a file that does not
     * open under that key is deleted and rebuilt empty rather than converted. An unencrypted file
     * with no key reuses the open instance.
     */
    public synchronized static void init(Context context, AmityDBEncryption dbEncryption) {
        // getDatabasePath only resolves the path and does not create the file, so the state check
        // below can still report that it does not exist.
        File dbFile = context.getDatabasePath(USER_DB_NAME);
        // A null key means the database is to be opened without encryption, since BaseRoomDatabase
        // then installs no encrypting open helper.
        byte[] key = dbEncryption.getUserDBKey();
        // Only ENCRYPTED and DOES_NOT_EXIST are told apart below; every other state counts as a
        // plain file.
        DBEncryptionUtils.State state = DBEncryptionUtils.INSTANCE.getDatabaseState(context, dbFile);
        boolean encrypted = state == DBEncryptionUtils.State.ENCRYPTED;

        // With no key wanted, a plain file and an instance already built, nothing needs to change,
        // so the earlier instance is kept and nothing is reopened.
        if (key == null && !encrypted && userDatabase != null) {
            return;
        }
        // With no key, only a plain or missing file opens; with a key, only an encrypted file
        // whose passphrase check passes. Example: a key given for a plain file gives false, a
        // wrong key for an encrypted file gives false, and a null key for an encrypted file gives
        // false; the passphrase check runs only for encrypted files.
        boolean opens = key == null ? !encrypted : encrypted && DBEncryptionUtils.INSTANCE.isPassPhraseCorrect(context, dbFile, key);
        // A file that would not open is removed so Room creates it anew under the requested key; a
        // missing file has nothing to remove and goes straight to the build.
        if (!opens && state != DBEncryptionUtils.State.DOES_NOT_EXIST) {
            // The held instance is closed before its file is deleted, so no open connection is
            // left on it.
            if (userDatabase != null) {
                userDatabase.close();
            }
            // Context.deleteDatabase removes the named file along with its journal and other
            // companion files.
            context.deleteDatabase(USER_DB_NAME);
        }
        // Passing the old instance lets BaseRoomDatabase close it first; one already closed above
        // is passed over by its isOpen check. An empty migration array turns on the destructive
        // fallback, and the true flag allows the synchronous reads on the main thread.
        userDatabase = BaseRoomDatabase.init(context, UserDatabase.class, USER_DB_NAME, userDatabase, true, key, new Migration[0], BuildConfig.EKO_USER_DATABASE_VERSION);
    }

    // Returns null until init has run.
    public static UserDatabase get() {
        // An instance taken before a later init is closed by that init, so callers should get it
        // again rather than keep it.
        return userDatabase;
    }

    // Room implements this and every other abstract DAO getter in its generated subclass; each DAO
    // belongs to the instance it came from, so after init replaces the instance, take DAOs anew
    // from get().
    public abstract EkoUserDao userDao();

    public abstract EkoFileDao fileDao();

    public abstract EkoPostDao postDao();

    public abstract ChatSettingsDao chatSettingsDao();

    public abstract SocialSettingsDao socialSettingsDao();

    // Network, user and module settings are cached here as well, so they are emptied with the rest
    // whenever init rebuilds the file.
    public abstract UserSettingsDao userSettingsDao();

    public abstract ModuleSettingsDao moduleSettingsDao();

    public abstract EkoStreamSessionDao streamSessionDao();

    public abstract EkoStreamDao streamDao();

    public abstract AmityStreamPagingDao streamPagingDao();

    public abstract RoomDao roomDao();

    public abstract RoomModerationDao roomModerationDao();

    public abstract RoomPagingDao roomPagingDao();

    public abstract EkoChannelDao channelDao();

    public abstract EkoChannelMembershipDao channelMembershipDao();

    public abstract EkoChannelExtraDao channelExtraDao();

    public abstract ChannelTagDao channelTagDao();

    public abstract ChannelRoleDao channelRoleDao();

    public abstract ChannelArchiveDao channelArchiveDao();

    public abstract ChannelPagingDao channelPagingDao();

    public abstract ChannelMembershipPagingDao channelMembershipPagingDao();

    public abstract ChannelMemberSearchPagingDao channelMemberSearchPagingDao();

    public abstract EkoFollowDao followDao();

    public abstract EkoFollowCountDao followCountDao();

    public abstract FollowingPagingDao followingPagingDao();

    public abstract UserPagingDao userPagingDao();

    // The query token DAO and the AmityPagingId and AmityQueryTokenEntity tables registered above
    // come from the rxremotemediator library, so that library's paging state is kept in this file
    // and is deleted along with it.
    public abstract AmityQueryTokenDao queryTokenDao();

    public abstract CommunityDao communityDao();

    public abstract CommunityCategoryDao communityCategoryDao();

    public abstract CommunityMembershipDao communityMembershipDao();

    public abstract CommunityPagingDao communityPagingDao();

    public abstract CommunityMembershipPagingDao communityMembershipPagingDao();

    public abstract CategoryPagingDao categoryPagingDao();
    public abstract com.syvavia.ekosdk.internal.data.dao.EkoPollDao pollDao();

    public abstract com.syvavia.ekosdk.internal.data.dao.AmityUserFeedPagingDao userFeedPagingDao();

    public abstract com.syvavia.ekosdk.internal.data.dao.AmityUserPostPagingDao userPostPagingDao();

    public abstract com.syvavia.ekosdk.internal.data.dao.AmityGlobalFeedPagingDao globalFeedPagingDao();

    public abstract com.syvavia.ekosdk.internal.data.dao.AmityGlobalFeedV5PagingDao globalFeedV5PagingDao();

    public abstract com.syvavia.ekosdk.internal.data.dao.AmitySearchPostPagingDao searchPostPagingDao();

    public abstract com.syvavia.ekosdk.internal.data.dao.AmitySemanticSearchPostPagingDao semanticSearchPostPagingDao();

    public abstract com.elvivik.socialcloud.sdk.social.data.post.paging.CommunityFeedPagingDao communityFeedPagingDao();

    public abstract com.elvivik.socialcloud.sdk.social.data.post.paging.ForYouFeedPagingDao forYouFeedPagingDao();

    public abstract EkoMessageDao messageDao();

    public abstract MessagePagingDao messagePagingDao();

    public abstract SubChannelDao subChannelDao();

    public abstract SubChannelPagingDao subChannelPagingDao();

    public abstract MessageMarkerDao messageMarkerDao();

    public abstract com.syvavia.ekosdk.internal.data.dao.EkoCommentDao commentDao();

    public abstract com.elvivik.socialcloud.sdk.social.data.comment.CommentPagingDao commentPagingDao();

    public abstract com.syvavia.ekosdk.internal.data.dao.EkoReactionDao reactionDao();

    public abstract com.elvivik.socialcloud.sdk.social.data.event.EventDao eventDao();

    public abstract com.elvivik.socialcloud.sdk.social.data.story.StoryDao storyDao();

    public abstract com.elvivik.socialcloud.sdk.social.data.storytarget.StoryTargetDao storyTargetDao();

    // After an init that deleted or rebuilt the file, every table reached through these DAOs
    // starts empty until the server data is fetched again.
    public abstract com.elvivik.socialcloud.sdk.social.data.event.paging.EventPagingDao eventPagingDao();
}
