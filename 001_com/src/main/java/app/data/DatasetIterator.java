/*
 * Moves a SimpleDataset's shared row position forward and hands back its shared cursor, so every
 * next() returns the same object, now reading the following row.
 */
package app.data;

import java.util.Iterator;

class DatasetIterator implements Iterator {

    final SimpleDataset owner;

    DatasetIterator(SimpleDataset owner) {
        this.owner = owner;
    }

    public Cursor2 advance() {
        owner.index++;
        return owner.cursor;
    }

    @Override
    public boolean hasNext() {
        // With 3 rows and a start at -1, next moves to 0, 1 and 2, after which this is false.
        return owner.index < owner.doubleData.length - 1;
    }

    @Override
    public Object next() {
        return advance();
    }

    @Override
    public void remove() {
        
    }
}
