/*
 * Small working replacement for the IM server (the real one can't be had). It runs in-process
 * behind the KwaiLink stand-in (com.kwai.chat.kwailink.service.KwaiLinkService), keeps users,
 * groups, channels, conversations and messages in memory and answers the commands the IM SDK
 * sends. A message gets the next seq of its chat and is pushed to the other members; read seqs,
 * deletes, removed sessions and receipts are kept per user. The users of the backend replacement
 * (stubs/backend), when it runs in the process, are users here too.
 */
package imserver;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.content.proto.ContentProto;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.im.proto.message.DeleteRequest;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.im.proto.message.ForwardRequest;
import com.kuaishou.im.proto.message.Metadata;
import com.kuaishou.im.proto.message.PullOldRequest;
import com.kuaishou.im.proto.message.ReadMessageRequest;
import com.kuaishou.im.proto.message.ReceiptCountRequest;
import com.kuaishou.im.proto.message.ReceiptCountResponse;
import com.kuaishou.im.proto.message.SendResponse;
import com.kuaishou.im.proto.message.SessionPush;
import com.kuaishou.im.proto.message.Timestamp;
import com.kuaishou.page.proto.CacheProto;
import com.kuaishou.proto.im.basic.SyncCookie;
import com.kuaishou.proto.im.message.BatchSendResponse;
import com.kuaishou.proto.im.message.MessageAck;
import com.kuaishou.proto.im.message.PullNewRequest;
import com.kuaishou.proto.im.message.SessionRemoveRequest;
import com.kuaishou.proto.im.session.SessionListRequest;
import com.kuaishou.proto.message.im.SessionSyncResponse;
import com.kuaishou.protobuf.im.basic.channel.nano.ChannelHeartbeatRequest;
import com.kuaishou.protobuf.im.basic.channel.nano.ChannelHeartbeatResponse;
import com.kuaishou.protobuf.im.content.PlaceHolderContent;
import com.kuaishou.protobuf.im.group.GroupMessages;
import com.kuaishou.protobuf.im.group.ImGroup;
import com.kuaishou.protobuf.im.message.PullNewResponse;
import com.kuaishou.protobuf.im.message.PullOldResponse;
import com.kwai.chat.kwailink.data.PacketData;

import backend.BackendServer;
import backend.Store;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ImServer {

    /**
     * Where a logged-in user's pushes go.
     */
    public interface Connection {
        void push(PacketData packet);
    }

    /**
     * Error code of a refused message; its text is in the error data.
     */
    public static final int CODE_MESSAGE_REFUSED = 24100;
    public static final int CODE_BAD_REQUEST = 1004;
    public static final int APP_ID = 1;
    /**
     * Version of the client config the server hands out.
     */
    public static final int CONFIG_VERSION = 2;

    /**
     * reset() swaps this field, so a caller still holding an earlier get() result keeps working on
     * the old state.
     */
    private static ImServer sInstance = new ImServer();

    private final Set<Long> users = new HashSet<>();
    private final Map<Long, Connection> connections = new HashMap<>();
    /**
     * Pushes for a user with no connection pile up here in order; login does not hand them over,
     * and pushesTo returns a copy.
     */
    private final Map<Long, List<PacketData>> offlinePushes = new HashMap<>();
    private final Map<String, Chat> chats = new HashMap<>();
    private final Map<String, Group> groups = new TreeMap<>();
    private final Map<String, Set<Long>> channels = new HashMap<>();
    /**
     * Per user: its changes counter, and per chat key the version of the last change it saw.
     */
    private final Map<Long, Long> sessionVersions = new HashMap<>();
    private final Map<Long, Map<String, Long>> sessionChanges = new HashMap<>();
    private final Map<Long, Set<String>> removedSessions = new HashMap<>();
    private long groupVersion = 0;

    public static synchronized ImServer get() {
        return sInstance;
    }

    /**
     * Forgets everything, for a fresh test.
     */
    public static synchronized void reset() {
        sInstance = new ImServer();
    }

    // ---- users, groups and channels, set up by the app's backend (here: by the tests) ----

    public synchronized void addUser(long uid) {
        users.add(uid);
    }

    public synchronized void createGroup(String groupId, String name, long master, long... members) {
        Group group = new Group(groupId, name, master);
        group.members.add(master);
        for (long m : members) {
            group.members.add(m);
            users.add(m);
        }
        users.add(master);
        groups.put(groupId, group);
        // Each new group gets the next version, and userGroupList returns only groups whose
        // version is above the client's offset; for example, groups at 1 and 2 with offset 1 give
        // only the second.
        groupVersion++;
        group.version = groupVersion;
    }

    public synchronized void subscribeChannel(String channelId, long uid) {
        channels.computeIfAbsent(channelId, k -> new HashSet<>()).add(uid);
    }

    public synchronized void leaveChannel(String channelId, long uid) {
        Set<Long> members = channels.get(channelId);
        if (members != null) {
            members.remove(uid);
        }
    }

    /**
     * The pushes kept for a user who has no link connection.
     */
    public synchronized List<PacketData> pushesTo(long uid) {
        List<PacketData> list = offlinePushes.get(uid);
        return list == null ? Collections.<PacketData>emptyList() : new ArrayList<>(list);
    }

    /**
     * The messages stored in a chat, oldest first (type 0 chats are named by both users).
     */
    public synchronized List<ForwardMessage> messages(int targetType, String target, long uid) {
        Chat chat = chats.get(chatKey(targetType, target, uid));
        return chat == null ? Collections.<ForwardMessage>emptyList() : new ArrayList<>(chat.messages.values());
    }

    /**
     * How far the user has read the chat.
     */
    public synchronized long readSeq(long uid, int targetType, String target) {
        Chat chat = chats.get(chatKey(targetType, target, uid));
        Long seq = chat == null ? null : chat.readSeqs.get(uid);
        return seq == null ? 0 : seq;
    }

    /**
     * Whether the user removed the conversation from its session list.
     */
    public synchronized boolean sessionRemoved(long uid, int targetType, String target) {
        Set<String> removed = removedSessions.get(uid);
        return removed != null && removed.contains(chatKey(targetType, target, uid));
    }

    /**
     * Sends a message as the given user, as its own client would.
     */
    public synchronized PacketData sendAs(long from, int targetType, String target, int contentType, String text, byte[] content) {
        ForwardMessage message = new ForwardMessage();
        message.clientSeqId = System.nanoTime();
        message.contentType = contentType;
        message.text = text == null ? "" : text;
        message.content = content == null ? new byte[0] : content;
        if (targetType == 0) {
            message.toUser = user(Long.parseLong(target));
        } else {
            message.strTarget = target;
        }
        PacketData packet = new PacketData();
        packet.setCommand(targetType == 0 ? "Message.Send" : targetType == 4 ? "Message.Group.Send" : "Message.Channel.Send");
        packet.setData(MessageNano.toByteArray(message));
        return handle(from, packet);
    }

    // ---- the link ----

    public synchronized void login(long uid, Connection connection) {
        users.add(uid);
        connections.put(uid, connection);
    }

    public synchronized void logoff(long uid) {
        connections.remove(uid);
    }

    /**
     * Answers one request of the user: a packet with the same command, seqNo and subBiz, with
     * error code 0 and the answer's data, or a non-zero code.
     */
    public synchronized PacketData handle(long uid, PacketData request) {
        PacketData response = new PacketData();
        response.setCommand(request.getCommand());
        response.setSeqNo(request.getSeqNo());
        response.setSubBiz(request.getSubBiz());
        try {
            // Missing data parses as an empty message, and commands answered with null send back
            // empty data.
            MessageNano answer = answer(uid, request.getCommand(), request.getData() == null ? new byte[0] : request.getData());
            response.setData(answer == null ? new byte[0] : MessageNano.toByteArray(answer));
        } catch (Refused e) {
            response.setErrorCode(e.code);
            response.setErrorMsg(e.getMessage());
            response.setErrorData(e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (InvalidProtocolBufferNanoException e) {
            response.setErrorCode(CODE_BAD_REQUEST);
            response.setErrorMsg("bad request: " + e.getMessage());
        }
        return response;
    }

    private MessageNano answer(long uid, String command, byte[] data) throws InvalidProtocolBufferNanoException, Refused {
        switch (command) {
            case "Basic.ClientConfigGet":
                return clientConfig(MessageNano.mergeFrom(new CacheProto.Status(), data));
            case "Message.Send":
                return send(uid, 0, ForwardMessage.parseFrom(data));
            case "Message.Group.Send":
                return send(uid, 4, ForwardMessage.parseFrom(data));
            case "Message.Channel.Send":
                return send(uid, 5, ForwardMessage.parseFrom(data));
            case "Message.Forward":
                return forward(uid, 0, ForwardRequest.parseFrom(data));
            case "Message.Group.Forward":
                return forward(uid, 4, ForwardRequest.parseFrom(data));
            case "Message.Channel.Forward":
                return forward(uid, 5, ForwardRequest.parseFrom(data));
            case "Message.PullOld":
                return pullOld(uid, 0, PullOldRequest.parseFrom(data));
            case "Message.Group.PullOld":
                return pullOld(uid, 4, PullOldRequest.parseFrom(data));
            case "Message.Channel.PullOld":
                return pullOld(uid, 5, PullOldRequest.parseFrom(data));
            case "Message.PullNew":
                return pullNew(uid, 0, PullNewRequest.parseFrom(data));
            case "Message.Group.PullNew":
                return pullNew(uid, 4, PullNewRequest.parseFrom(data));
            case "Message.Channel.PullNew":
                return pullNew(uid, 5, PullNewRequest.parseFrom(data));
            case "Message.Session":
                return sessions(uid, SessionListRequest.parseFrom(data));
            case "Message.SessionRemove":
                removeSession(uid, SessionRemoveRequest.parseFrom(data));
                return null;
            case "Message.Read":
                read(uid, ReadMessageRequest.parseFrom(data));
                return null;
            case "Message.Delete":
            case "Message.Group.Delete":
            case "Message.Channel.Delete":
                delete(uid, DeleteRequest.parseFrom(data));
                return null;
            case "Message.ReceiptCount":
            case "Message.Group.ReceiptCount":
            case "Message.CHANNEL.ReceiptCount":
                return receiptCount(uid, ReceiptCountRequest.parseFrom(data));
            case "Channel.Heartbeat":
                return heartbeat(uid, ChannelHeartbeatRequest.parseFrom(data));
            case "Group.UserGroupList":
                return userGroupList(uid, GroupMessages.UserGroupListRequest.parseFrom(data));
            case "Group.UserGroupGet":
                return userGroupGet(uid, GroupMessages.UserGroupGetRequest.parseFrom(data));
            case "Group.MemberListGet":
                return memberList(GroupMessages.GroupMemberListGetRequest.parseFrom(data));
            default:
                throw new Refused(CODE_BAD_REQUEST, "unknown command " + command);
        }
    }

    // ---- config ----

    private CacheProto.Response clientConfig(CacheProto.Status request) {
        CacheProto.Response response = new CacheProto.Response();
        response.code = CONFIG_VERSION;
        // The snapshot goes out only while the client's count is below CONFIG_VERSION; an
        // up-to-date client gets the version code alone.
        if (request.count < CONFIG_VERSION) {
            CacheProto.Snapshot snapshot = new CacheProto.Snapshot();
            snapshot.pageSize = 180;
            snapshot.flags = 10 * 1024 * 1024;
            snapshot.version = 0;
            snapshot.count = 1024 * 1024;
            snapshot.entry = new CacheProto.Entry();
            snapshot.entry.index = 60;
            snapshot.location = new CacheProto.Location();
            snapshot.location.latitude = 1.0;
            snapshot.location.longitude = 1.0;
            response.snapshot = snapshot;
        }
        return response;
    }

    // ---- messages ----

    private SendResponse send(long uid, int targetType, ForwardMessage message) throws Refused {
        ForwardMessage stored = store(uid, targetType, message);
        SendResponse response = new SendResponse();
        response.time = stored.clientSeqId;
        response.seq = stored.seqId;
        response.updateTime = stored.timestamp;
        response.kind = stored.accountType;
        response.status = stored.priority;
        response.flags = stored.categoryId;
        return response;
    }

    private BatchSendResponse forward(long uid, int targetType, ForwardRequest request) throws Refused {
        BatchSendResponse response = new BatchSendResponse();
        List<MessageAck> acks = new ArrayList<>();
        for (ForwardMessage message : request.messages) {
            ForwardMessage stored = store(uid, targetType, message);
            MessageAck ack = new MessageAck();
            ack.clientSeq = stored.clientSeqId;
            ack.seqId = stored.seqId;
            ack.sentTime = stored.timestamp;
            ack.accountType = stored.accountType;
            ack.priority = stored.priority;
            ack.categoryId = stored.categoryId;
            acks.add(ack);
        }
        response.acks = acks.toArray(new MessageAck[0]);
        return response;
    }

    /**
     * Gives the message the next seq of its chat, keeps it and pushes it to the other members; each
     * member's client, the sender's too, is told to sync its sessions.
     */
    private ForwardMessage store(long uid, int targetType, ForwardMessage message) throws Refused {
        String target = targetOf(targetType, message.toUser, message.strTarget);
        if (target.isEmpty()) {
            throw new Refused(CODE_MESSAGE_REFUSED, "message without target");
        }
        // members() runs first because it refuses a non-numeric single-chat target before
        // chatKey's Long.parseLong could throw an uncaught NumberFormatException.
        List<Long> members = members(uid, targetType, target);
        Chat chat = chats.computeIfAbsent(chatKey(targetType, target, uid), k -> new Chat(targetType));
        ForwardMessage stored = copy(message);
        // A new chat starts at maxSeq 0, so its first message gets seq 1, and the sender's read
        // seq moves up to its own message.
        stored.seqId = ++chat.maxSeq;
        stored.timestamp = System.currentTimeMillis();
        stored.fromUser = user(uid);
        stored.toUser = targetType == 0 ? user(Long.parseLong(target)) : null;
        stored.strTarget = targetType == 0 ? "" : target;
        chat.messages.put(stored.seqId, stored);
        chat.readSeqs.put(uid, stored.seqId);
        String pushCommand = targetType == 0 ? "Push.Message" : targetType == 4 ? "Push.Group.Message" : "Push.Channel.Message";
        for (long member : members) {
            // A removed conversation comes back with its next message.
            removedSessions.getOrDefault(member, Collections.<String>emptySet()).remove(chatKey(targetType, target, uid));
            touchSession(member, chatKey(targetType, target, uid));
            if (member != uid) {
                push(member, pushCommand, stored);
            }
            // Every member, the sender included, gets the sync push, which is queued if that
            // member is offline.
            push(member, "Push.SyncSession", null);
        }
        return stored;
    }

    private List<Long> members(long uid, int targetType, String target) throws Refused {
        switch (targetType) {
            case 0: {
                long peer;
                try {
                    peer = Long.parseLong(target);
                } catch (NumberFormatException e) {
                    throw new Refused(CODE_MESSAGE_REFUSED, "bad user id " + target);
                }
                Store backend = BackendServer.store();
                if (!users.contains(peer) && (backend == null || !backend.hasUser(target))) {
                    throw new Refused(CODE_MESSAGE_REFUSED, "user " + target + " does not exist");
                }
                return Arrays.asList(uid, peer);
            }
            case 4: {
                Group group = groups.get(target);
                if (group == null || !group.members.contains(uid)) {
                    throw new Refused(CODE_MESSAGE_REFUSED, "not a member of group " + target);
                }
                return new ArrayList<>(group.members);
            }
            case 5: {
                Set<Long> members = channels.get(target);
                if (members == null || !members.contains(uid)) {
                    throw new Refused(CODE_MESSAGE_REFUSED, "not in channel " + target);
                }
                return new ArrayList<>(members);
            }
            default:
                throw new Refused(CODE_BAD_REQUEST, "target type " + targetType);
        }
    }

    /**
     * Messages with minSeq < seq <= maxSeq, newest first, at most count; the ones this user
     * deleted come as placeholders. Reaching the chat's first message adds the placeholder that
     * starts at seq 0, which tells the client there is nothing older.
     */
    private PullOldResponse pullOld(long uid, int targetType, PullOldRequest request) {
        String target = targetOf(targetType, request.target, request.strTarget);
        Chat chat = chats.get(chatKey(targetType, target, uid));
        List<ForwardMessage> out = new ArrayList<>();
        if (chat != null) {
            long lowest = Long.MAX_VALUE;
            long count = request.count > 0 ? request.count : 10;
            for (ForwardMessage message : chat.messages.descendingMap().values()) {
                if (message.seqId > request.maxSeq || message.seqId <= request.minSeq) {
                    continue;
                }
                if (out.size() >= count) {
                    break;
                }
                out.add(visible(uid, chat, message));
                lowest = message.seqId;
            }
            // lowest stays at Long.MAX_VALUE when nothing matched, so the end marker comes only
            // when the chat's first message was returned: seqs 1 to 3 with minSeq 0 and maxSeq 3
            // give 3, 2, 1 and then a placeholder from 0 to 0.
            if (lowest == chat.messages.firstKey()) {
                out.add(placeholder(target, targetType, 0, lowest - 1));
            }
        }
        PullOldResponse response = new PullOldResponse();
        response.messages = out.toArray(new ForwardMessage[0]);
        return response;
    }

    /**
     * Messages with seq >= minSeq, oldest first, at most count.
     */
    private PullNewResponse pullNew(long uid, int targetType, PullNewRequest request) {
        String target = targetOf(targetType, request.user, request.targetId);
        Chat chat = chats.get(chatKey(targetType, target, uid));
        List<ForwardMessage> out = new ArrayList<>();
        if (chat != null) {
            int count = request.count > 0 ? request.count : 10;
            // The range includes minSeq: minSeq 2 over seqs 1 to 4 gives 2, 3 and 4.
            for (ForwardMessage message : chat.messages.tailMap(request.minSeq, true).values()) {
                if (out.size() >= count) {
                    break;
                }
                out.add(visible(uid, chat, message));
            }
        }
        PullNewResponse response = new PullNewResponse();
        response.messages = out.toArray(new ForwardMessage[0]);
        return response;
    }

    private ForwardMessage visible(long uid, Chat chat, ForwardMessage message) {
        Set<Long> deleted = chat.deleted.get(uid);
        // A deleted message keeps its seq and its sender and receiver but loses its content.
        if (deleted != null && deleted.contains(message.seqId)) {
            String target = chat.targetType == 0 ? "" : message.strTarget;
            ForwardMessage placeholder = placeholder(target, chat.targetType, message.seqId, message.seqId);
            placeholder.fromUser = message.fromUser;
            placeholder.toUser = message.toUser;
            return placeholder;
        }
        return message;
    }

    private static ForwardMessage placeholder(String target, int targetType, long minSeq, long maxSeq) {
        ForwardMessage message = new ForwardMessage();
        message.contentType = 100;
        message.seqId = maxSeq;
        message.strTarget = targetType == 0 ? "" : target;
        PlaceHolderContent content = new PlaceHolderContent();
        content.minSeq = minSeq;
        content.maxSeq = maxSeq;
        message.content = MessageNano.toByteArray(content);
        return message;
    }

    private void delete(long uid, DeleteRequest request) {
        Chat chat = chats.get(chatKey(request.targetType, request.target, uid));
        if (chat != null) {
            Set<Long> deleted = chat.deleted.computeIfAbsent(uid, k -> new HashSet<>());
            for (long seq : request.seqs) {
                deleted.add(seq);
            }
        }
    }

    // ---- read state and receipts ----

    private void read(long uid, ReadMessageRequest request) {
        String target = targetOf(request.targetType, request.readTarget, request.target);
        String key = chatKey(request.targetType, target, uid);
        Chat chat = chats.get(key);
        if (chat == null) {
            return;
        }
        long before = chat.readSeqs.containsKey(uid) ? chat.readSeqs.get(uid) : 0;
        // The read seq never goes back: reading to 2 after 5 leaves it at 5.
        chat.readSeqs.put(uid, Math.max(before, request.readSeq));
        touchSession(uid, key);
        // The senders of receipt messages now read learn the new counts.
        for (ForwardMessage message : chat.messages.subMap(before, false, Math.max(before, request.readSeq), true).values()) {
            long sender = message.fromUser == null ? 0 : message.fromUser.uid;
            if (message.receiptRequired && sender != uid) {
                ContentProto.Envelope envelope = new ContentProto.Envelope();
                envelope.header = new Timestamp();
                envelope.header.targetId = request.targetType == 0 ? String.valueOf(uid) : target;
                envelope.header.targetType = request.targetType;
                envelope.body = receipt(chat, message);
                ContentProto.Payload payload = new ContentProto.Payload();
                payload.type = 5;
                payload.data = MessageNano.toByteArray(envelope);
                push(sender, "Push.DataUpdate", payload);
            }
        }
    }

    private ReceiptCountResponse receiptCount(long uid, ReceiptCountRequest request) {
        List<Metadata> items = new ArrayList<>();
        if (request.target != null) {
            Chat chat = chats.get(chatKey(request.target.targetType, request.target.targetId, uid));
            for (long seq : request.seqs) {
                ForwardMessage message = chat == null ? null : chat.messages.get(seq);
                if (message != null) {
                    items.add(receipt(chat, message));
                }
            }
        }
        ReceiptCountResponse response = new ReceiptCountResponse();
        response.items = items.toArray(new Metadata[0]);
        return response;
    }

    /**
     * How many of the other members have read the message, and how many not.
     */
    private Metadata receipt(Chat chat, ForwardMessage message) {
        long sender = message.fromUser == null ? 0 : message.fromUser.uid;
        List<Long> others = new ArrayList<>();
        if (chat.targetType == 0) {
            others.add(message.toUser == null ? 0 : message.toUser.uid);
        } else if (groups.containsKey(message.strTarget)) {
            others.addAll(groups.get(message.strTarget).members);
        } else if (channels.containsKey(message.strTarget)) {
            others.addAll(channels.get(message.strTarget));
        }
        others.remove(sender);
        int read = 0;
        for (long other : others) {
            Long readSeq = chat.readSeqs.get(other);
            if (readSeq != null && readSeq >= message.seqId) {
                read++;
            }
        }
        Metadata metadata = new Metadata();
        metadata.seqId = message.seqId;
        // endOffset carries the read count, totalBytes the unread count and downloadedBytes the
        // current time; a group of four with two of the three others having read gives 2 and 1.
        metadata.endOffset = read;
        metadata.totalBytes = others.size() - read;
        metadata.downloadedBytes = System.currentTimeMillis();
        return metadata;
    }

    // ---- sessions ----

    private void touchSession(long uid, String key) {
        // Each user has its own counter that starts at 1 and goes up on every touched chat;
        // sessions() returns the chats whose last bump is above the client's offset.
        long version = sessionVersions.containsKey(uid) ? sessionVersions.get(uid) + 1 : 1;
        sessionVersions.put(uid, version);
        sessionChanges.computeIfAbsent(uid, k -> new HashMap<>()).put(key, version);
    }

    private void removeSession(long uid, SessionRemoveRequest request) {
        String key = chatKey(request.targetType, request.targetId, uid);
        removedSessions.computeIfAbsent(uid, k -> new HashSet<>()).add(key);
        Chat chat = chats.get(key);
        // Without keepMessages, every message present now is hidden from this user as deleted;
        // later messages stay visible, and the next one brings the session back.
        if (chat != null && !request.keepMessages) {
            Set<Long> deleted = chat.deleted.computeIfAbsent(uid, k -> new HashSet<>());
            deleted.addAll(chat.messages.keySet());
        }
    }

    /**
     * The user's conversations changed after the offset, each with its last message, unread count
     * and seqs. Offset 0 asks for all of them.
     */
    private SessionSyncResponse sessions(long uid, SessionListRequest request) {
        long offset = request.syncCookie == null ? 0 : request.syncCookie.syncOffset;
        List<SessionPush> sessions = new ArrayList<>();
        Map<String, Long> changes = sessionChanges.containsKey(uid) ? sessionChanges.get(uid) : Collections.<String, Long>emptyMap();
        Set<String> removed = removedSessions.containsKey(uid) ? removedSessions.get(uid) : Collections.<String>emptySet();
        for (Map.Entry<String, Long> change : changes.entrySet()) {
            Chat chat = chats.get(change.getKey());
            if (change.getValue() <= offset || chat == null || chat.messages.isEmpty() || removed.contains(change.getKey())) {
                continue;
            }
            sessions.add(session(uid, chat));
        }
        SessionSyncResponse response = new SessionSyncResponse();
        response.sessions = sessions.toArray(new SessionPush[0]);
        response.offset = new SessionSyncResponse.Offset();
        // The new offset is the user's latest version, so syncing with it returns nothing until
        // another change; versions 1 to 3 with offset 2 return only the chat at 3.
        response.offset.value = sessionVersions.containsKey(uid) ? sessionVersions.get(uid) : 0;
        response.foldStatus = request.foldSessionStatus;
        return response;
    }

    private SessionPush session(long uid, Chat chat) {
        ForwardMessage last = visible(uid, chat, chat.messages.lastEntry().getValue());
        long readSeq = chat.readSeqs.containsKey(uid) ? chat.readSeqs.get(uid) : 0;
        Set<Long> deleted = chat.deleted.containsKey(uid) ? chat.deleted.get(uid) : Collections.<Long>emptySet();
        int unread = 0;
        // Unread counts the messages above the read seq that others sent and this user has not
        // deleted.
        for (ForwardMessage message : chat.messages.tailMap(readSeq, false).values()) {
            boolean mine = message.fromUser != null && message.fromUser.uid == uid;
            if (!mine && !deleted.contains(message.seqId)) {
                unread++;
            }
        }
        SessionPush push = new SessionPush();
        push.targetType = 0;
        push.type = chat.targetType;
        if (chat.targetType == 0) {
            ForwardMessage any = chat.messages.lastEntry().getValue();
            // The peer is the other end of the last message, whichever way that message went.
            long peer = any.fromUser.uid == uid ? any.toUser.uid : any.fromUser.uid;
            push.readTarget = user(peer);
        } else {
            push.target = last.strTarget;
        }
        push.unreadCount = unread;
        push.updatedTime = last.timestamp;
        push.sortTime = last.timestamp;
        push.messages = new ForwardMessage[]{last};
        push.readSeq = readSeq;
        push.maxSeq = chat.maxSeq;
        return push;
    }

    // ---- channels ----

    private ChannelHeartbeatResponse heartbeat(long uid, ChannelHeartbeatRequest request) {
        List<String> quit = new ArrayList<>();
        for (String channelId : request.channelIds) {
            Set<Long> members = channels.get(channelId);
            // The answer lists those of the asked channels that do not exist or do not hold this
            // user.
            if (members == null || !members.contains(uid)) {
                quit.add(channelId);
            }
        }
        ChannelHeartbeatResponse response = new ChannelHeartbeatResponse();
        response.quitChannelIds = quit.toArray(new String[0]);
        return response;
    }

    // ---- groups ----

    private ImGroup.UserGroupListResponse userGroupList(long uid, GroupMessages.UserGroupListRequest request) {
        long offset = request.syncCookie == null ? 0 : request.syncCookie.syncOffset;
        List<ImGroup.GroupGeneralInfo> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.contains(uid) && group.version > offset) {
                list.add(general(group, uid));
            }
        }
        ImGroup.UserGroupListResponse response = new ImGroup.UserGroupListResponse();
        response.groups = list.toArray(new ImGroup.GroupGeneralInfo[0]);
        response.syncCookie = new SyncCookie();
        response.syncCookie.syncOffset = groupVersion;
        return response;
    }

    private ImGroup.GroupBatchGetResponse userGroupGet(long uid, GroupMessages.UserGroupGetRequest request) {
        List<ImGroup.GroupGeneralInfo> list = new ArrayList<>();
        for (String groupId : request.groupIds) {
            Group group = groups.get(groupId);
            if (group != null) {
                list.add(general(group, uid));
            }
        }
        ImGroup.GroupBatchGetResponse response = new ImGroup.GroupBatchGetResponse();
        response.groups = list.toArray(new ImGroup.GroupGeneralInfo[0]);
        return response;
    }

    private ImGroup.GroupMemberListResponse memberList(GroupMessages.GroupMemberListGetRequest request) throws Refused {
        Group group = groups.get(request.groupId);
        if (group == null) {
            throw new Refused(CODE_BAD_REQUEST, "no group " + request.groupId);
        }
        List<ImGroup.GroupMember> members = new ArrayList<>();
        for (long member : group.members) {
            members.add(member(group, member));
        }
        ImGroup.GroupMemberListResponse response = new ImGroup.GroupMemberListResponse();
        response.members = members.toArray(new ImGroup.GroupMember[0]);
        response.syncCookie = new SyncCookie();
        response.syncCookie.syncOffset = group.version;
        return response;
    }

    private static ImGroup.GroupGeneralInfo general(Group group, long uid) {
        ImGroup.Group g = new ImGroup.Group();
        g.groupId = group.id;
        g.groupName = group.name;
        g.master = user(group.master);
        g.groupType = 1;
        g.groupStatus = 1;
        g.createTime = group.createTime;
        g.lastUpdateTime = group.createTime;
        g.maxMemberCount = 500;
        ImGroup.GroupInfo info = new ImGroup.GroupInfo();
        info.group = g;
        info.memberInfo = new ImGroup.MemberInfo();
        info.memberInfo.memberCount = group.members.size();
        List<ReadTarget> top = new ArrayList<>();
        for (long m : group.members) {
            if (top.size() < 5) {
                top.add(user(m));
            }
        }
        info.memberInfo.topMembers = top.toArray(new ReadTarget[0]);
        ImGroup.GroupGeneralInfo general = new ImGroup.GroupGeneralInfo();
        general.groupInfo = info;
        general.member = member(group, uid);
        return general;
    }

    private static ImGroup.GroupMember member(Group group, long uid) {
        ImGroup.GroupMember member = new ImGroup.GroupMember();
        member.user = user(uid);
        member.role = uid == group.master ? 2 : 1;
        member.status = 1;
        member.joinTime = group.createTime;
        member.createTime = group.createTime;
        member.updateTime = group.createTime;
        member.inviterUid = group.master;
        return member;
    }

    // ---- helpers ----

    private void push(long uid, String command, MessageNano body) {
        PacketData packet = new PacketData();
        packet.setCommand(command);
        packet.setData(body == null ? new byte[0] : MessageNano.toByteArray(body));
        Connection connection = connections.get(uid);
        if (connection != null) {
            connection.push(packet);
        } else {
            offlinePushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(packet);
        }
    }

    private static String targetOf(int targetType, ReadTarget user, String strTarget) {
        if (targetType == 0 && user != null && user.uid > 0) {
            return String.valueOf(user.uid);
        }
        return strTarget == null ? "" : strTarget;
    }

    /**
     * A single chat is named by both users, so both ends find the same chat.
     */
    private static String chatKey(int targetType, String target, long uid) {
        if (targetType == 0) {
            long peer = Long.parseLong(target);
            // Both ends get the same key: uid 7 with peer 3 and uid 3 with peer 7 both give 0:3_7.
            return "0:" + Math.min(uid, peer) + "_" + Math.max(uid, peer);
        }
        return targetType + ":" + target;
    }

    private static ReadTarget user(long uid) {
        ReadTarget target = new ReadTarget();
        target.appId = APP_ID;
        target.uid = uid;
        return target;
    }

    private static ForwardMessage copy(ForwardMessage message) {
        try {
            // A serialize-and-parse round trip gives a separate message, so setting its seq and
            // sender leaves the request object untouched.
            return ForwardMessage.parseFrom(MessageNano.toByteArray(message));
        } catch (InvalidProtocolBufferNanoException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Chat {
        final int targetType;
        final TreeMap<Long, ForwardMessage> messages = new TreeMap<>();
        final Map<Long, Long> readSeqs = new HashMap<>();
        final Map<Long, Set<Long>> deleted = new HashMap<>();
        long maxSeq = 0;

        Chat(int targetType) {
            this.targetType = targetType;
        }
    }

    private static final class Group {
        final String id;
        final String name;
        final long master;
        final long createTime = System.currentTimeMillis();
        final Set<Long> members = new LinkedHashSet<>();
        long version;

        Group(String id, String name, long master) {
            this.id = id;
            this.name = name;
            this.master = master;
        }
    }

    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
