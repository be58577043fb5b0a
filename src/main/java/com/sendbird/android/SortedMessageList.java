/*
 * Keeps cached messages in a TreeSet sorted by creation time, newest first by default (DESC) or
 * oldest first (ASC), behind synchronized add, remove, update and count operations. The comparator
 * reads only createdAt, so the set holds one message per timestamp and remove or update matches by
 * timestamp, while id lookups scan the whole set.
 */
package com.sendbird.android;

import com.sendbird.android.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

class SortedMessageList {
    enum Order {
        ASC, DESC
    }

    /**
     * Returns 1 when the first message is newer under ASC and -1 under DESC, so DESC iteration
     * starts at the newest; equal createdAt gives 0 even for different messages.
     */
    private final Comparator<BaseMessage> comparator = new Comparator<BaseMessage>() {
        @Override
        public int compare(BaseMessage message, BaseMessage anotherMessage) {
            if (message.getCreatedAt() > anotherMessage.getCreatedAt()) {
                return (order == Order.DESC) ? -1 : 1;
            } else if (message.getCreatedAt() < anotherMessage.getCreatedAt()) {
                return (order == Order.DESC) ? 1 : -1;
            } else {
                return 0;
            }
        }
    };

    private final TreeSet<BaseMessage> cachedMessage;
    private final Order order;

    SortedMessageList(Order order) {
        this.order = order;
        this.cachedMessage = new TreeSet<>(comparator);
    }

    SortedMessageList() {
        this(Order.DESC);
    }

    public Comparator<BaseMessage> getComparator() {
        return comparator;
    }

    synchronized void clear() {
        cachedMessage.clear();
    }

    synchronized void add(BaseMessage message) {
        cachedMessage.add(message);
    }

    synchronized void addAll(Collection<BaseMessage> messages) {
        cachedMessage.addAll(messages);
    }

    /**
     * Ids are not the sort key, so the match is found by linear scan and then removed through the
     * comparator; returns null when no id matches.
     */
    synchronized BaseMessage removeByMessageId(long messageId) {
        BaseMessage result = null;
        if (cachedMessage.size() > 0) {
            for (BaseMessage oldMessage : cachedMessage) {
                if (oldMessage.getMessageId() == messageId) {
                    result = oldMessage;
                    break;
                }
            }

            if (result != null) {
                cachedMessage.remove(result);
            }
        }
        return result;
    }

    synchronized boolean remove(BaseMessage message) {
        return cachedMessage.remove(message);
    }

    synchronized boolean removeAllIfExist(List<BaseMessage> messages) {
        return cachedMessage.removeAll(messages);
    }

    /**
     * TreeSet.add keeps an existing equal element, so the old entry is removed first to make the
     * new object stick; returns true when an entry with the same createdAt was replaced.
     */
    synchronized boolean updateOrInsert(BaseMessage message) {
        boolean res = cachedMessage.remove(message);

        cachedMessage.add(message);

        return res;
    }

    synchronized boolean updateIfExist(BaseMessage message) {
        boolean res = cachedMessage.remove(message);
        if (res) {
            cachedMessage.add(message);
        }
        return res;
    }

    /**
     * Matching entries are also replaced through updateOrInsert; only messages with no prior entry
     * at their createdAt go into the returned list.
     */
    synchronized List<BaseMessage> insertAllIfNotExist(List<BaseMessage> messages) {
        List<BaseMessage> insertedMessages = new ArrayList<>();

        for (BaseMessage message: messages) {
            boolean isExist = updateOrInsert(message);
            if (isExist == false) {
                insertedMessages.add(message);
            }
        }

        return insertedMessages;
    }

    synchronized boolean updateAllIfExist(List<BaseMessage> messages) {
        AtomicBoolean isExist = new AtomicBoolean();
        for (BaseMessage message: messages) {
            // compareAndSet only flips false to true, so the flag turns true at the first hit and
            // stays true while every message is still processed.
            isExist.compareAndSet(false, updateIfExist(message));
        }
        return isExist.get();
    }

    boolean hasMessage() {
        return size() > 0;
    }

    int size() {
        return cachedMessage.size();
    }

    synchronized BaseMessage get(long messageId) {
        BaseMessage message = null;
        for (BaseMessage cachedMessage: cachedMessage) {
            if (cachedMessage.getMessageId() == messageId) {
                message = cachedMessage;
                break;
            }
        }

        return message;
    }

    /**
     * Walks from the oldest message upward and stops at the first one not before ts. Example: DESC
     * with createdAt 30, 20, 10 and ts 20 yields 1, or 2 when inclusive.
     */
    synchronized int getCountBefore(long ts, boolean inclusive) {
        Iterator<BaseMessage> iterator;
        if (order == Order.DESC) {
            iterator = cachedMessage.descendingIterator();
        } else {
            iterator = cachedMessage.iterator();
        }

        int count = 0;
        BaseMessage message;
        while (iterator.hasNext()) {
            message = iterator.next();
            long current = message.getCreatedAt();
            if (current < ts || (inclusive && current == ts)) {
                count++;
            } else {
                break;
            }
        }
        Logger.d("getCountBefore ts=%s, count=%s", ts, count);
        return count;
    }

    /**
     * Mirrors getCountBefore from the newest end; with 30, 20, 10 and ts 20 it yields 1, or 2 when
     * inclusive.
     */
    synchronized int getCountAfter(long ts, boolean inclusive) {
        Iterator<BaseMessage> iterator;
        if (order == Order.DESC) {
            iterator = cachedMessage.iterator();
        } else {
            iterator = cachedMessage.descendingIterator();
        }

        int count = 0;
        BaseMessage message;
        while (iterator.hasNext()) {
            message = iterator.next();
            long current = message.getCreatedAt();
            if (current > ts || (inclusive && current == ts)) {
                count++;
            } else {
                break;
            }
        }
        Logger.d("getCountAfter ts=%s, count=%s", ts, count);
        return count;
    }

    /**
     * The newest message sorts first in DESC and last in ASC; null when empty.
     */
    BaseMessage getLatestMessage() {
        if (cachedMessage.isEmpty()) {
            return null;
        }

        if (order == Order.DESC) {
            return cachedMessage.first();
        } else {
            return cachedMessage.last();
        }
    }

    BaseMessage getOldestMessage() {
        if (cachedMessage.isEmpty()) {
            return null;
        }

        if (order == Order.DESC) {
            return cachedMessage.last();
        } else {
            return cachedMessage.first();
        }
    }

    /**
     * The new list holds the messages in the set's current order and does not change when the set
     * does.
     */
    synchronized List<BaseMessage> copyToList() {
        return new ArrayList<>(cachedMessage);
    }

    boolean isEmpty() {
        return cachedMessage.size() == 0;
    }

    boolean isNotEmpty() {
        return cachedMessage.size() != 0;
    }
}
