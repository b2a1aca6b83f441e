/*
 * Read-only iterator over a RingBuffer that walks count elements from head, oldest first.
 */
package com.lorredex.push;

import java.util.Iterator;

final class RingBufferIterator<E> implements Iterator<E> {
    final RingBuffer queue;
    private int index;

    RingBufferIterator(RingBuffer<E> buffer) {
        this.queue = buffer;
        this.index = 0;
    }

    public final boolean hasNext() {
        if (this.index >= this.queue.count) return false;
        return true;
    }

    public final E next() {
        // Offsets from head wrap around the array; for example, with length 4, head 3 and index 2,
        // the slot is (3+2)%4 = 1.
        Object object = this.queue.elements[(this.queue.head + this.index) % this.queue.elements.length];
        ++this.index;
        return (E) object;
    }

    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
