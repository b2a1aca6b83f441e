/*
 * Array-backed circular queue. head indexes the oldest element, tail the next free slot, and count
 * the number of elements held; both indices wrap modulo the capacity.
 */
package com.lorredex.push;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Fixed-capacity FIFO; add() on a full buffer drops the oldest element.
 */
@SuppressWarnings("unchecked")
public final class RingBuffer<E> extends AbstractCollection<E> {
    Object[] elements;
    int count;
    int head;
    private int tail;

    public RingBuffer(int capacity) {
        this.elements = new Object[capacity];
        this.count = 0;
        this.head = 0;
        this.tail = 0;
    }

    public final Iterator<E> iterator() {
        return new RingBufferIterator<E>(this);
    }

    /**
     * Takes from head without checking count, so call it only on a non-empty buffer.
     */
    public final E remove() {
        Object object = this.elements[this.head];
        this.head = (this.head + 1) % this.elements.length;
        --this.count;
        return (E)object;
    }

    public final boolean add(E e) {
        // Example with capacity 3 holding a, b, c at head 0: adding d drops a and writes d to slot
        // 0, leaving head 1, tail 1, count 3.
        if (isFull()) remove();
        this.elements[this.tail] = e;
        this.tail = (this.tail + 1) % this.elements.length;
        ++this.count;
        return true;
    }

    public final int size() {
        return this.count;
    }

    public final boolean isFull() {
        if (this.count != this.elements.length) return false;
        return true;
    }

    public final E peek() {
        return (E) elements[head];
    }
}
