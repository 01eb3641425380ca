package net.zalvovan.crash.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The network transactions being tracked, one per thread.
 */
class TransactionManager {
    private final Map<Long, NetworkTransaction> transactions = new ConcurrentHashMap<>();

    static TransactionManager getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final TransactionManager instance = new TransactionManager();
    }

    /** Starts tracking a transaction for the thread; its response stream completes it. */
    NetworkTransaction startTransaction(long threadId) {
        NetworkTransaction transaction = new NetworkTransaction();
        transactions.put(threadId, transaction);
        return transaction;
    }

    NetworkTransaction getTransaction(long threadId) {
        return transactions.get(threadId);
    }

    void removeTransaction(long threadId) {
        transactions.remove(threadId);
    }
}
