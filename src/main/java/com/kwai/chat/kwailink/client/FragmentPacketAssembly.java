/*
 * Reassembles packets that arrive split into fragments. Fragments that share a seqNo are gathered
 * in a static cache and kept sorted by fragment number. Once they form a run with no gaps that
 * ends in the last fragment, their payloads are joined into one packet. filterAssemblyData strips
 * fragments out of a received list and hands each one to the receive-side assemblyData, while send
 * responses go through the public overload. Both overloads share ASSEMBLY_CACHE and remove an
 * entry before they deliver its joined packet.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 组装分片包
 */

public class FragmentPacketAssembly {

    /**
     * Maps a seqNo to its partly assembled fragments. An entry lives from the first fragment of
     * that seqNo until the call that completes it.
     */
    private static final HashMap<Long, AssemblyData> ASSEMBLY_CACHE = new HashMap<>(4);

    public static boolean needAssembly(PacketData data) {
        if (data != null && data.isFragment()) {
            return true;
        }
        return false;
    }

    /**
     * 过滤掉需要组装的分片数据
     *
     * @param packetDatas <b>NOTICE: it will be modified,so please be careful!!!</b>
     */
    public static List<PacketData> filterAssemblyData(List<PacketData> packetDatas, PacketReceiveListener listener) {
        // A null list is returned as null. Otherwise fragments are removed in place, so the
        // returned list holds only whole packets, and completed packets reach the listener
        // separately through onReceive.
        if (packetDatas != null) {
            for (Iterator<PacketData> iterator = packetDatas.iterator(); iterator.hasNext(); ) {
                PacketData data = iterator.next();
                if (needAssembly(data)) {
                    iterator.remove();
                    assemblyData(data, listener);
                }
            }
        }

        return packetDatas;
    }


    public static void assemblyData(PacketData data, SendPacketListener listener) {
        if (needAssembly(data)) {
            AssemblyData assemblyData = ASSEMBLY_CACHE.get(data.getSeqNo());
            if (assemblyData == null) {
                assemblyData = new AssemblyData();
                ASSEMBLY_CACHE.put(data.getSeqNo(), assemblyData);
            }

            assemblyData.add(data);
            if (assemblyData.isComplete()) {
                // The entry is dropped before delivery, so a later fragment with the same seqNo
                // starts a fresh AssemblyData.
                ASSEMBLY_CACHE.remove(data.getSeqNo());
            }
            if (assemblyData.isComplete() && listener != null) {
                listener.onResponse(assemblyData.getCompletePacketData());
            }
        }
    }

    private static void assemblyData(PacketData data, PacketReceiveListener listener) {
        if (needAssembly(data)) {
            AssemblyData assemblyData = ASSEMBLY_CACHE.get(data.getSeqNo());
            if (assemblyData == null) {
                assemblyData = new AssemblyData();
                ASSEMBLY_CACHE.put(data.getSeqNo(), assemblyData);
            }

            assemblyData.add(data);
            if (assemblyData.isComplete()) {
                ASSEMBLY_CACHE.remove(data.getSeqNo());
            }
            if (assemblyData.isComplete() && listener != null) {
                ArrayList<PacketData> list = new ArrayList<>();
                list.add(assemblyData.getCompletePacketData());
                listener.onReceive(list);
            }
        }
    }

    static class Node {
        PacketData data;
        Node next;

        public Node() {
        }

        public Node(PacketData data) {
            this.data = data;
        }
    }

    static class AssemblyData {
        /**
         * header is a sentinel that never holds data, and real fragments start at header.next.
         * totalLength sums every added payload and sizes the joined array.
         */
        private Node header;
        private int totalLength;

        public AssemblyData() {
            header = new Node();
            totalLength = 0;
        }

        /**
         * Fragments with null data or a null payload are ignored. Each new node is placed before
         * the first node whose fragmentSeq is not smaller, so the list stays ascending and an
         * equal number goes ahead of the existing one.
         */
        synchronized void add(PacketData data) {
            if (data != null && data.getData() != null) {
                //插入排序
                Node head = header;
                Node cur = header.next;
                Node pre = head;
                while (cur != null && cur.data.getFragmentSeq() < data.getFragmentSeq()) {
                    pre = cur;
                    cur = cur.next;
                }
                Node node = new Node(data);
                pre.next = node;
                node.next = cur;
                totalLength += data.getData().length;
            }
        }

        /**
         * At the first node flagged as last, the set is complete only if that fragment's number
         * equals its position. For example, 0,1,2 with 2 last gives true, while 0,2 (position 1)
         * and the duplicate case 0,0,1 (position 2) give false. An empty list, or one with no last
         * fragment, gives false.
         */
        synchronized boolean isComplete() {
            Node header = this.header.next;
            if (header != null) {
                int index = 0;
                while (true) {
                    if (header.data.isLastFragment()) {
                        return header.data.getFragmentSeq() == index;
                    }

                    header = header.next;
                    index++;

                    if (header == null) {
                        break;
                    }
                }
            }

            return false;
        }

        /**
         * The result is the first fragment's PacketData object, with its payload replaced by every
         * node's bytes copied in list order.
         */
        synchronized PacketData getCompletePacketData() {
            if (isComplete()) {
                PacketData base;
                byte[] data = new byte[totalLength];
                Node cur = this.header.next;
                int curLength = 0;
                base = cur.data;
                do {
                    System.arraycopy(cur.data.getData(), 0, data, curLength, cur.data.getData().length);
                    curLength += cur.data.getData().length;
                    cur = cur.next;
                } while (cur != null);

                base.setData(data);
                return base;
            } else {
                return null;
            }
        }
    }
}
