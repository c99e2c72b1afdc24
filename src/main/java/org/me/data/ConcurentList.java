/*
 * Keeps a set of distinct strings shared between threads, recording which keys are currently
 * taken. add, remove and contains go through a read-write lock, while create, destroy and isEmpty
 * lock on the object itself. The underlying set is also synchronized, so each single set call is
 * atomic either way.
 */
package org.me.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConcurentList {
	private final Set<String> mWaitList = Collections.synchronizedSet(new HashSet<String> ());
	private final ReadWriteLock mLock = new ReentrantReadWriteLock();

	public boolean add(String object) {
		mLock.writeLock().lock();
		try {
			return mWaitList.add(object);
		} finally {
			mLock.writeLock().unlock();
		}
	}

	public void remove(String object) {
		mLock.writeLock().lock();
		try {
			mWaitList.remove(object);
		} finally {
			mLock.writeLock().unlock();
		}
	}

	public boolean contains(String object) {
		mLock.readLock().lock();
		try {
			return mWaitList.contains(object);
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * Checks and inserts under one monitor. Returns true when the string was already present;
	 * otherwise it adds the string and returns false.
	 */
	public synchronized boolean create(String object) {
		if(mWaitList.contains(object)) {
			return true;
		}
		
		mWaitList.add(object);
		return false;
		
	}
	
	public synchronized void destroy(String object) {
		mWaitList.remove(object);
	}
	
	public synchronized boolean isEmpty() {
		return mWaitList.isEmpty();
	}
}
