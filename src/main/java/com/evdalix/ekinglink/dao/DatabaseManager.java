/*
 * Opens and maintains one SQLite database per account through the xUtils DbManager, held by a
 * lazily created singleton. openDb builds a DaoConfig named after the account at schema version
 * 51, with an upgrade listener that applies every schema step newer than the stored version. It
 * then swaps in the new handle, makes sure every entity table exists, adds two indexes, and clears
 * server push messages and unfinished light-app download state. getDbManager opens the database on
 * first use, naming it from the session account or a stored user name. Callers share the one
 * handle in the dbManager field, and reopening for a different database closes the handle it
 * replaces.
 */
package com.evdalix.ekinglink.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.javabean.CallHistoryBean;
import com.evdalix.ekinglink.javabean.DbEkCall;
import com.evdalix.ekinglink.javabean.MeetingMemberBean;
import com.evdalix.ekinglink.javabean.MeetingRecord;
import com.evdalix.ekinglink.javabean.ReportDoc;
import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.javabean.SecretBoxBean;
import com.evdalix.ekinglink.javabean.DocTodoItem;
import com.evdalix.ekinglink.javabean.InspectBean;
import com.evdalix.ekinglink.javabean.SearchHistoryBean;
import com.evdalix.ekinglink.jiaobiao.BadgeNumBean;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.javabean.MoudleItemDbBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgEntity;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberSession;
import com.evdalix.ekinglink.service.InitService;
import com.evdalix.ekinglink.util.UserSession;
import com.drabera.file.javabean.FileInfo;
import com.drabera.file.javabean.FileOrgInfo;
import com.drabera.file.javabean.OrganInfo;
import com.im.cache.ImConfig;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.GroupHeadInfo;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.ImThread;
import com.evtavia.javabean.LastContact;
import com.evtavia.javabean.LightAppMessage;
import com.evtavia.javabean.PhoneHistory;
import com.im.javabean.message.AttachmentEntity;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.IOException;

public class DatabaseManager
{
    /**
     * The open database handle shared by every caller. It stays null until openDb runs. Each
     * openDb call replaces it, closing the previous handle when xUtils returns a different one.
     */
    private DbManager dbManager;

    /**
     * The single shared manager, created by the first getInstance call and never reset here.
     */
    private static DatabaseManager instance;

    /**
     * Creates the manager on the first call and returns that same object afterwards. No database
     * is opened here, so dbManager stays null until openDb or getDbManager runs.
     */
    public static DatabaseManager getInstance()
    {
        if (instance == null)
        {
            instance = new DatabaseManager();
        }

        return instance;
    }

    /**
     * accountName is used as the database name exactly as given, with no prefix. getDbManager is
     * the caller that adds the "RxMsg" prefix. The upgrade listener runs while x.getDb opens the
     * file. The handle is then swapped in before tables are created, so every later step goes
     * through the new database.
     */
    public void openDb(String accountName)
    {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setDbName(accountName);
        // Raising this number makes onUpgrade run with the stored version. Any new schema step
        // belongs in a new oldVersion < N block at the end of the listener, with N no greater than
        // this value.
        daoConfig.setDbVersion(51);
        daoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {

            // The blocks are independent ifs, not else-ifs, so every threshold above the stored
            // version runs in ascending order. For example, a database stored at 47 runs the <48,
            // <49 and <51 blocks, and one at 20 runs everything from <21 onward. Each block
            // catches its own exceptions, so a failed step is printed or ignored and the later
            // steps still run.
            @Override
            public void onUpgrade(DbManager dbManager, int oldVersion, int newVersion)
            {

                // Dropping and recreating the table discards every stored contact row. The new
                // table is built from the current ChatContact definition.
                if (oldVersion < 1)
                {
                    try
                    {
                        // Both calls share one try, so if dropTable throws, the table is not
                        // recreated in this block.
                        dbManager.dropTable(ChatContact.class);
                        createTable(dbManager, ChatContact.class);
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 2)
                {
                    try
                    {
                        // addColumn issues an ALTER TABLE for a column the entity declares. SQLite
                        // rejects a column name that already exists, which surfaces here as a
                        // DbException that is only printed.
                        dbManager.addColumn(ImThread.class, "rowindex");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 3)
                {
                    try
                    {
                        // Like the contacts step, this drop discards all existing phone history
                        // rows.
                        dbManager.dropTable(PhoneHistory.class);
                        createTable(dbManager, PhoneHistory.class);
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 4)
                {
                    try
                    {
                        dbManager.addColumn(ChatContact.class, "UserRelation");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 5)
                {
                    try
                    {
                        dbManager.addColumn(PhoneHistory.class, "backNumber");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 6)
                {
                    try
                    {
                        dbManager.addColumn(DocTodoItem.class, "speedName");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                // A database stored at exactly version 6 skips the previous block and reaches only
                // this one for speedName.
                if (oldVersion < 7)
                {
                    try
                    {
                        dbManager.addColumn(DocTodoItem.class, "speedName");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 8)
                {
                    try
                    {
                        // Each string holds two statements. The second index of each pair
                        // (UserAccount and partnerId) is also created alone in the version-9 block
                        // and again on every open. IF NOT EXISTS makes those repeats harmless. The
                        // raw SQL names the tables directly, so these strings must change if a
                        // table name changes.
                        dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_contacts_userid ON contacts(UserId); CREATE INDEX IF NOT EXISTS index_contacts_useraccount ON contacts(UserAccount);");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }

                    // Every index is in its own try, so one failure does not stop the indexes
                    // after it.
                    try
                    {
                        dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_message_sessionId ON im_message(sessionId); CREATE INDEX IF NOT EXISTS index_message_partnerId ON im_message(partnerId);");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_thread_partnerId ON im_thread(partnerId);");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_groupmembers_groupId ON im_groupmembers(groupId);");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Issues, one per call, the same two indexes that the version-8 block placed
                // second in its combined strings.
                if (oldVersion < 9)
                {
                    try
                    {
                        dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_contacts_useraccount ON contacts(UserAccount);");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_message_partnerId ON im_message(partnerId);");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 10)
                {
                    try
                    {
                        dbManager.addColumn(AttachmentEntity.class, "KeyID");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 11)
                {
                    try
                    {
                        dbManager.addColumn(ImThread.class, "isAt");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 12)
                {
                    try
                    {
                        dbManager.addColumn(GroupHeadInfo.class, "groupmemberaccountlist");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                // No block exists for version 13, so a database stored at 12 or 13 starts here.
                if (oldVersion < 14)
                {
                    try
                    {
                        dbManager.addColumn(ScheduleBean.class, "dbUserData");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 15)
                {
                    try
                    {
                        dbManager.addColumn(DocTodoItem.class, "sortIndex");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 17)
                {
                    try
                    {
                        dbManager.addColumn(DocTodoItem.class, "secName");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 18)
                {
                    try
                    {
                        // Both columns share one try. If AppType fails, AppSource is not attempted
                        // in this block.
                        dbManager.addColumn(MoudleItemDbBean.class, "AppType");
                        dbManager.addColumn(MoudleItemDbBean.class, "AppSource");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 19)
                {
                    try
                    {
                        dbManager.addColumn(AttachmentEntity.class, "mZJPTImageJson");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 20)
                {
                    try
                    {
                        // A failure adding PostTimeOriginal also skips IsAbolish, because both
                        // calls share one try.
                        dbManager.addColumn(FileInfo.class, "PostTimeOriginal");
                        dbManager.addColumn(FileInfo.class, "IsAbolish");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 21)
                {
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "newdownloadUrl");
                        dbManager.addColumn(MoudleItemDbBean.class, "newStartPath");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 22)
                {
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "UpdateType");
                        dbManager.addColumn(MoudleItemDbBean.class, "newUpdateType");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 23)
                {
                    try
                    {
                        dbManager.addColumn(LightAppMessage.class, "UrlParam");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 24)
                {
                    try
                    {
                        // All four Kind columns share one try, so a failure on one skips those
                        // after it. The version-27 block retries each column separately.
                        dbManager.addColumn(MoudleItemDbBean.class, "KindID");
                        dbManager.addColumn(MoudleItemDbBean.class, "KindName");
                        dbManager.addColumn(MoudleItemDbBean.class, "KindSort");
                        dbManager.addColumn(MoudleItemDbBean.class, "IsKindShow");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 25)
                {
                    try
                    {
                        dbManager.addColumn(InspectBean.class, "sortIndex");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 26)
                {
                    try
                    {
                        dbManager.addColumn(InspectBean.class, "Urgency");
                        dbManager.addColumn(InspectBean.class, "UserName");
                        dbManager.addColumn(InspectBean.class, "UserType");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Each Kind column gets its own try with an empty catch. A column left missing by
                // the version-24 block is added here, and a column that already exists fails
                // silently.
                if (oldVersion < 27)
                {
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "KindID");
                    }
                    catch (DbException e)
                    {
                    }

                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "KindName");
                    }
                    catch (DbException e)
                    {
                    }

                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "KindSort");
                    }
                    catch (DbException e)
                    {
                    }

                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "IsKindShow");
                    }
                    catch (DbException e)
                    {
                    }
                }
                // This catch is empty, so a failure is not even printed. The same holds for every
                // empty catch in this listener.
                if (oldVersion < 28)
                {
                    try
                    {
                        dbManager.addColumn(FileInfo.class, "fileIndex");
                    }
                    catch (DbException e)
                    {
                    }
                }
                if (oldVersion < 29)
                {
                    try
                    {
                        dbManager.deleteById(ImThread.class, "todoMessage");
                    }
                    catch (DbException e)
                    {
                    }
                }
                if (oldVersion < 30)
                {
                    try
                    {
                        dbManager.addColumn(FileInfo.class, "ShortOrganName");
                    }
                    catch (DbException e)
                    {
                    }
                }
                if (oldVersion < 31)
                {
                    try
                    {
                        // Rebuilding the table loses all stored FileOrgInfo rows. The table takes
                        // the current entity's columns.
                        dbManager.dropTable(FileOrgInfo.class);
                        createTable(dbManager, FileOrgInfo.class);
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 32)
                {
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "IsSpread");
                    }
                    catch (DbException e)
                    {
                    }
                }
                // Each of the ten columns is in its own silent try, so any subset that already
                // exists is skipped without stopping the rest.
                if (oldVersion < 33)
                {
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "JumpUrl");
                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "ExternalAppId");
                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "IOSAppId");
                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "AndroidId");
                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "IOSStartScheme");
                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "AndroidStartScheme");

                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "IOSJumpUrl");
                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "AndroidJumpUrl");
                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "IOSWakeupUrl");
                    }
                    catch (DbException e)
                    {
                    }
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "AndroidWakeupUrl");
                    }
                    catch (DbException e)
                    {
                    }
                }

                if (oldVersion < 34)
                {
                    try
                    {
                        // Email and Level are tried separately, so a failure on one still lets the
                        // other be added.
                        dbManager.addColumn(ChatContact.class, "Email");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        dbManager.addColumn(ChatContact.class, "Level");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 35)
                {
                    try
                    {
                        //是否接收和置顶
                        dbManager.addColumn(PublicNumberSession.class, "IS_RECEIVE");
                        dbManager.addColumn(PublicNumberSession.class, "IS_STICK");
                        dbManager.addColumn(PublicNumberSession.class, "UPDATE_TIME");
                        // This backfills the three new columns for existing sessions: UPDATE_TIME
                        // gets CREATE_TIME, receiving is on, and stick is off. It runs only if all
                        // three addColumn calls above succeed, since they share one try.
                        dbManager.execNonQuery("UPDATE PN_SESSION SET UPDATE_TIME=CREATE_TIME, IS_RECEIVE=1, IS_STICK=0");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // Placed in its own try, so a failure in the session columns above does
                        // not block this DocTodoItem column.
                        dbManager.addColumn(DocTodoItem.class, "waitCounterSign");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 36)
                {
                    // This step changes no table. It only stores the session account, as read
                    // while x.getDb is opening the database, into a static field on InitService.
                    InitService.pendingUserId = UserSession.getCurrentUserAccount();
                }

                if (oldVersion < 38)
                {
                    try
                    {
                        // The four columns share one try, so a failure on the first skips the
                        // other three.
                        dbManager.addColumn(FileOrgInfo.class, "organGroupID");
                        dbManager.addColumn(FileOrgInfo.class, "organName");
                        dbManager.addColumn(FileOrgInfo.class, "shortOrganName");
                        dbManager.addColumn(FileOrgInfo.class, "isStatic");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 39)
                {
                    try
                    {
                        // OrganInfo is created without a drop, so any existing rows are kept.
                        createTable(dbManager, OrganInfo.class);
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 40)
                {
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "isShowNew");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 41)
                {
                    try
                    {
                        dbManager.addColumn(ScheduleBean.class, "TodoTitle");
                        dbManager.addColumn(ScheduleBean.class, "TodoIcon");
                        // The drop comes after two addColumn calls in the same try. If either
                        // fails, SecretBoxBean is not rebuilt and keeps its old table and rows.
                        dbManager.dropTable(SecretBoxBean.class);
                        createTable(dbManager, SecretBoxBean.class);
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 42)
                {
                    try
                    {
                        dbManager.addColumn(FileInfo.class, "Resid");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 43)
                {
                    try
                    {
                        dbManager.addColumn(MoudleItemDbBean.class, "unReadCount");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 44)
                {
                    try
                    {
                        dbManager.addColumn(PublicNumberMsgEntity.class, "TypeClass");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        dbManager.addColumn(PublicNumberSession.class, "TypeClass");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (oldVersion < 45)
                {
                    //清空消息、会话和群组数据
                    try
                    {
                        // Deletes every row from these four tables but keeps the tables. A broad
                        // Exception catch means a failure part way leaves the earlier tables
                        // already emptied.
                        dbManager.delete(ImMessage.class);
                        dbManager.delete(ImThread.class);
                        dbManager.delete(ChatGroup.class);
                        dbManager.delete(ChatGroupMember.class);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (oldVersion < 48)
                {
                try {
                    // For a database below version 25, the InspectBean columns added by the <25
                    // and <26 blocks are dropped with the table here. The table is then rebuilt
                    // from the current entity definition, and its rows are lost.
                    dbManager.dropTable(InspectBean.class);
                    createTable(dbManager, InspectBean.class);
                }catch (Exception e){
                    e.printStackTrace();
                    }
                }
                if (oldVersion < 49)
                {
                    try {
                        // If creating DbEkCall fails, MeetingRecord is not created in this block.
                        // The later open-time table loop still covers both.
                        createTable(dbManager,DbEkCall.class);
                        createTable(dbManager, MeetingRecord.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    try
                    {
                        // These raw statements name the DbEkCall and DbEkMeeting tables directly.
                        // Each index sits in its own try so one failure does not block the other.
                        dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_call_callId ON DbEkCall(CallID);");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_meeting_mtId ON DbEkMeeting(MtID);");
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                }
                if(oldVersion < 51){
                    // The drop and the create use separate trys, so createTable still runs even if
                    // dropTable throws.
                    try{
                        dbManager.dropTable(ReportDoc.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    try {
                        createTable(dbManager,ReportDoc.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // For a config with the same database name, xUtils can hand back the manager it already
        // holds. The identity check keeps that shared handle from being closed and then reused.
        DbManager db = x.getDb(daoConfig);
        if (this.dbManager != null && this.dbManager != db)
        {
            try
            {
                // The replaced handle is closed only when it differs from the new one. A close
                // failure is printed, and the swap still happens.
                this.dbManager.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The handle is stored before the setup below, so if setup throws, the field still holds
        // the new handle.
        this.dbManager = db;
        try
        {
            // This runs on every open, not just on upgrade, so any table missing from an older or
            // fresh database is created here. All calls share one try, so a DbException on any
            // table skips the remaining tables, the indexes and the cleanup calls.
            createTable(db, ChatContact.class);
            createTable(db, ImMessage.class);
            createTable(db, ImThread.class);
            createTable(db, ChatGroup.class);
            createTable(db, ChatGroupMember.class);
            createTable(db, LastContact.class);
            createTable(db, SearchHistoryBean.class);
            createTable(db, MoudleItemDbBean.class);
            createTable(db, PhoneHistory.class);
            createTable(db, DocTodoItem.class);//公文待办
            createTable(db, ScheduleBean.class);//流程、日程待办
            createTable(db, GroupHeadInfo.class);
            createTable(db, FileInfo.class);
            createTable(db, FileOrgInfo.class);
            createTable(db, OrganInfo.class);
            createTable(db, PublicNumberMsgEntity.class);
            createTable(db, PublicNumberSession.class);
            createTable(db, AttachmentEntity.class);
            createTable(db, LightAppMessage.class);
            createTable(db, BadgeNumBean.class);
            createTable(db, DbEkCall.class);
            createTable(db, MeetingMemberBean.class);
            createTable(db, MeetingRecord.class);
            createTable(db, CallHistoryBean.class);
            try
            {
                // Recreates the two indexes on every open. These are the second statements of the
                // version-8 strings, and IF NOT EXISTS makes the call a no-op when the index is
                // present.
                dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_contacts_useraccount ON contacts(UserAccount);");
            }
            catch (DbException e)
            {
                e.printStackTrace();
            }

            try
            {
                dbManager.execNonQuery("CREATE INDEX IF NOT EXISTS index_message_partnerId ON im_message(partnerId);");
            }
            catch (DbException e)
            {
                e.printStackTrace();
            }

            //清空推送消息
            MessageDao.deleteServerPushMessages();

            //清空轻应用的升级状态
            DownloadManagerHolder.resetInstance().resetUnfinishedTasks();

        }
        catch (DbException e)
        {
            // Reaching here means some table creation failed. The rest of the setup, including
            // clearing push messages and resetting downloads, was skipped, but dbManager still
            // holds the opened handle.
            e.printStackTrace();
        }
    }

    /**
     * Looks up xUtils' table metadata for the entity class, builds its CREATE TABLE statement and
     * executes it on the given handle. The xUtils builder emits CREATE TABLE IF NOT EXISTS, which
     * is why openDb can call this for every table on each open. The DbException is left to
     * callers, and each call site catches it.
     */
    protected void createTable(DbManager db, Class<?> entityType) throws DbException
    {
        TableEntity<?> table = db.getTable(entityType);
        SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(table);
        db.execNonQuery(sqlInfo);
    }

    /**
     * Opens the database only on first use. Once a handle exists, a later change of account does
     * not reopen it, so switching accounts requires calling openDb directly.
     */
    public DbManager getDbManager()
    {
        if (dbManager == null)
        {
            String accountName = UserSession.getCurrentUserAccount();
            // The name is "RxMsg" plus the session account, for example "RxMsgalice" for account
            // "alice". When the session account is null or empty, the USER_NAME preference is used
            // after the prefix instead.
            openDb("RxMsg" + (TextUtils.isEmpty(accountName) ? PreferenceUtils.getString(ImConfig.getAppContext(), "USER_NAME") : accountName));
        }
        return dbManager;
    }

    /**
     * Reports whether getInstance has already run, without creating the instance or opening any
     * database.
     */
    public static boolean hasInstance(){
        return instance!=null;
    }
}
