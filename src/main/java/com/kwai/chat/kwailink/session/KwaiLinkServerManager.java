/*
 * Chooses which TCP server addresses the session layer connects to and remembers the last one that
 * worked. reset builds an ordered candidate list from three sources: the shuffled optimum servers
 * minus the recently used IP, an optional backup host, and the shuffled backup servers. It then
 * returns either the saved recent servers or the first few candidates. After failures, getNext
 * walks the same list through mTcpServerListIndex, and save stores a successful server as the
 * recent entry read by the next reset. reset must run before getNext, which reads the list reset
 * builds.
 */
package com.kwai.chat.kwailink.session;

import android.text.TextUtils;

import com.kwai.chat.kwailink.config.KwaiLinkIpInfoManager;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.dns.DomainManager;
import com.kwai.chat.kwailink.os.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 选择服务器的管理类。包含选择服务器和保存上次成功服务器的逻辑。
 */
public class KwaiLinkServerManager implements IServerManager {
    private static final String TAG = "LinkSerMgr";

    private List<ServerProfile> mTcpServerList = null;//记录tcp的当前服务器列表

    /**
     * Position of the next untried candidate; reset sets it to 0 and each handed-out candidate
     * advances it, so it also counts how many have been tried.
     */
    private int mTcpServerListIndex = 0;//用于记录连接tcp服务器的当前index

    /**
     * Zero or less means no limit. Otherwise it caps how many servers reset and the type-3 branch
     * of getNext open at once, and how far getNext may advance through the list.
     */
    private int mRunHorseServerIpLimitCount;

    @Override
    public void setRunHorseServerIpLimitCount(int runHorseServerIpLimitCount) {
        mRunHorseServerIpLimitCount = runHorseServerIpLimitCount;
    }

    @Override
    public ServerProfile[] reset(boolean background) {
        mTcpServerList = new ArrayList<>();
        mTcpServerListIndex = 0;

        ServerProfile[] tcpProfileAry = null;

        int[] realPortAry = KwaiLinkIpInfoManager.getInstance().getAvailablePortAry();
        int portCount = realPortAry.length;

        boolean hasRecentlyServerData = false; //是否有可用的最近成功的服务器

        RecentlyServerData recentlyServerData = KwaiLinkIpInfoManager.getInstance().getRecentlyServerList();
        List<ServerProfile> recentlyServers = null;
        if (recentlyServerData != null) {
            recentlyServers = recentlyServerData.getRecentlyServers();
        }

        /**
         * 优选ip
         * 如果优选列表中没有就需要试探在备用ip列表中选
         */
        OptimumServerData optimumServerData = KwaiLinkIpInfoManager.getInstance().getOptimumServerList();
        List<ServerProfile> optimumServerList = null;
        if (optimumServerData != null) {
            optimumServerList = optimumServerData.getOptimumServers();
            if (optimumServerList != null) {
                // Random order spreads connection attempts over the optimum servers.
                Collections.shuffle(optimumServerList);

                //从优选列表中抽取没有用过的ip
                List<ServerProfile> optimumLeftServerList = new ArrayList<ServerProfile>();
                for (ServerProfile optimumServer : optimumServerList) {
                    if (recentlyServers == null) {
                        optimumLeftServerList.add(optimumServer);
                    } else {
                        // With one recent entry, an optimum server whose IP equals it is left out
                        // and sets hasRecentlyServerData, and every other one is added. With
                        // several recent entries, a server is added once per non-matching entry,
                        // and those repeats collapse in addTcpServerProfileList.
                        for (ServerProfile recentlyServer : recentlyServers) {
                            if (optimumServer != null) {
                                if (recentlyServer != null) {
                                    if (!TextUtils.isEmpty(optimumServer.getServerIP()) && optimumServer.getServerIP().equals(recentlyServer.getServerIP())) {
                                        hasRecentlyServerData = true;
                                    } else {
                                        optimumLeftServerList.add(optimumServer);
                                    }
                                } else {
                                    optimumLeftServerList.add(optimumServer);
                                }
                            }
                        }
                    }
                }

                //按照优选ip对实际port的交叉对称
                addServerProfileInOptmiSpecifiedList(optimumLeftServerList, mTcpServerList, realPortAry);
            }
        }
        //优选列表交叉端口部分增加结束

        //备用ip部分增加开始
        String backupHost = KwaiLinkIpInfoManager.getInstance().getBackupHost();
        if (!TextUtils.isEmpty(backupHost)) {
            // The backup host uses only the first available port; it sits after the optimum
            // candidates and before the backup servers.
            ServerProfile profile = new ServerProfile(backupHost, realPortAry[0], 1, 4);
            addTcpServerProfileList(profile, mTcpServerList);
        }

        List<ServerProfile> backupServerList = KwaiLinkIpInfoManager.getInstance().getBackupServerList();
        if (backupServerList != null) {
            Collections.shuffle(backupServerList);
            addServerProfileInOptmiSpecifiedList(backupServerList, mTcpServerList, realPortAry);
        }

        // When the recent IP was among the optimum servers, reset returns the saved recent servers
        // and leaves the index at 0, so getNext later starts from the first candidate.
        if (hasRecentlyServerData) {//有可用的成功的服务器, 且是tcp服务器
            tcpProfileAry = recentlyServers.toArray(new ServerProfile[0]);
            for (int i = 0; i < tcpProfileAry.length; i++) {
                KwaiLinkLog.i(TAG, "reset isBackgroud = " + background + ",has recently tcp server" + tcpProfileAry[i]);
            }
        } else {
            //初始化连接服务器个数：初始连接服务器个数 = 最大连接服务器个数(也即所配置的连接服务器port对应的个数) 和 限制尝试连接服务器ip数 二者的最小值
            tcpProfileAry = new ServerProfile[getRealSessionCount(portCount, mRunHorseServerIpLimitCount)];

            //无最近可用的服务器时，按照服务端配置port数，连续从mTcpServerList里取对应多个tcp服务器来连接
            for (int i = 0; i < tcpProfileAry.length; i++) {
                //当mTcpServerList中可取出的ip数目不够时，使用尽量多的进行尝试连接
                if (mTcpServerListIndex < mTcpServerList.size()) {
                    // Example: two ports and no limit give two slots; with only one candidate the
                    // result is [first candidate, null], so callers can receive null slots.
                    ServerProfile tcpProfile = mTcpServerList.get(mTcpServerListIndex++);
                    tcpProfileAry[i] = tcpProfile;
                }
            }
            for (int i = 0; i < tcpProfileAry.length; i++) {
                KwaiLinkLog.i(TAG, "reset isBackgroud = " + background + ",has no recently server, so try " + portCount + ",server No." + i + ":" + tcpProfileAry[i]);
            }
        }
        return tcpProfileAry;
    }

    @Override
    public ServerProfile[] getNext(ServerProfile failedServer, int reason) {

        if (failedServer == null) {
            KwaiLinkLog.e(TAG, "getNext, serverProfile == null!!!");
            return null;
        }
        if (!Device.Network.isAvailable()) {
            KwaiLinkLog.e(TAG, "getNext, Network is not available!!!");
            return null;
        }
        int[] realPortAry = KwaiLinkIpInfoManager.getInstance().getAvailablePortAry();
        int portCount = realPortAry.length;


        KwaiLinkLog.i(TAG, "getNext, failserver info:" + failedServer + ",failReason = " + reason);

        // 只考虑tcp链接协议的获取
        if (failedServer.getProtocol() == 1) {
            ServerProfile[] tcpProfileAry = null;
            // A failed recent server (type 3, as stored by save) starts a fresh round of as many
            // candidates as reset would open, taken from the current index; slots past the end of
            // the list are null.
            if (failedServer.getServerType() == 3) {
                tcpProfileAry = new ServerProfile[getRealSessionCount(portCount, mRunHorseServerIpLimitCount)];
                for (int i = 0; i < tcpProfileAry.length; i++) {
                    tcpProfileAry[i] = getNextTcpProfile();
                    KwaiLinkLog.i(TAG, "getNext, recently tcp failed, and has no rencently http server,so try "
                            + portCount + ", server No." + i + ":" + tcpProfileAry[i]);
                }

                return tcpProfileAry;
            }

            // Otherwise one more candidate is offered until the list ends or the limit is hit.
            // Example with limit 3 and two ports: reset takes two, getNext offers one more, and
            // the next call returns null.
            if (mTcpServerListIndex == mTcpServerList.size()) {
                KwaiLinkLog.i(TAG, "getNext no tcp server to try");
                return null;
            } else if (mRunHorseServerIpLimitCount > 0 && mTcpServerListIndex >= mRunHorseServerIpLimitCount) {//跑马灯模式下，尝试ip数目如果超过最大，就不再尝试
                KwaiLinkLog.i(TAG, "getNext, exceed RunHouseServerIpLimitCount, no tcp server to try");
                return null;
            } else {
                //优选列表或者备用列表中，还有尝试连接的服务器
                tcpProfileAry = new ServerProfile[1];
                ServerProfile tcpProfile = getNextTcpProfile();
                tcpProfileAry[0] = tcpProfile;
                KwaiLinkLog.i(TAG, "getNext get tcp server," + tcpProfileAry[0]);
                return tcpProfileAry;
            }

        }
        return null;
    }


    @Override
    public boolean save(ServerProfile successServerProfile) {
        if (successServerProfile == null) {
            return false;
        }
        // The profile's host is replaced by the address DomainManager resolves; this change to the
        // caller's object happens even when the protocol is not TCP and nothing is stored.
        String ip = DomainManager.getInstance().queryDomainIP(successServerProfile.getServerIP());
        successServerProfile.setServerIP(ip);
        if (successServerProfile.getProtocol() == 1) {
            // Stored as a new single-entry list with type 3, the value getNext checks on failure;
            // reset compares its IP against the optimum servers.
            ServerProfile p = new ServerProfile(successServerProfile.getServerIP(),
                    successServerProfile.getServerPort(), successServerProfile.getProtocol(), 3);
            List<ServerProfile> list = Arrays.asList(p);
            KwaiLinkIpInfoManager.getInstance().setRecentlyServers(list);
            return true;
        }
        // 非tcp协议不保存
        return false;
    }

    //按顺序取下一个tcp服务器，没有则返回null
    private ServerProfile getNextTcpProfile() {
        ServerProfile tcpProfile = null;
        if (mTcpServerListIndex < mTcpServerList.size()) {
            tcpProfile = mTcpServerList.get(mTcpServerListIndex++);
        }
        return tcpProfile;
    }

    /**
     * 获取跑马灯模式下的连接创建数
     *
     * @param maxCount
     * @param ipLimitCount
     * @return
     */
    private static int getRealSessionCount(int maxCount, int ipLimitCount) {
        // Example: three ports and a limit of 2 give 2; a limit of 0 or less gives 3.
        if (ipLimitCount > 0) {
            // 如果有进行配置，则进行相应的处理
            return Math.min(maxCount, ipLimitCount);
        }
        return maxCount;
    }

    /**
     * 根据ip和port，生成排列组合的可用服务器列表
     * 外层循环port，内部循环ip
     */
    private void addServerProfileInOptmiSpecifiedList(List<ServerProfile> selectedList, List<ServerProfile> optimumServerList, int[] realPortAry) {
        // The port index is (j + i) mod portCount. addTcpServerProfileList skips an IP already in
        // the target list, so only the j = 0 pass adds anything: IPs A, B, C with ports {80, 443}
        // become A:80, B:443, C:80. Each entry is built as protocol 1, type 1.
        int i, sublistSize = selectedList.size();
        for (int j = 0; j < realPortAry.length; j++) { //按照集合长度依次循环
            int realPortIndex = j;
            for (i = 0; i < sublistSize; i++) { //按照可用ip依次循环
                ServerProfile tcpProfile = new ServerProfile(selectedList.get(i).getServerIP(), realPortAry[realPortIndex++ % realPortAry.length], 1, 1);
                addTcpServerProfileList(tcpProfile, optimumServerList);
            }
        }
    }

    /**
     * Appends the profile unless its IP, compared ignoring case, is already present, so each IP
     * appears at most once with the port of its first entry; a null list, profile or IP is
     * ignored.
     */
    private static void addTcpServerProfileList(ServerProfile element, List<ServerProfile> serverProfileTcpList) {
        if (serverProfileTcpList == null || element == null || element.getServerIP() == null) {
            return;
        }

        boolean find = false;
        for (int i = 0; i < serverProfileTcpList.size(); i++) {
            if (element.getServerIP().equalsIgnoreCase(serverProfileTcpList.get(i).getServerIP())) {
                find = true;
                break;
            }
        }
        if (!find) {
            serverProfileTcpList.add(element);
        }
    }
}
