// Stand-in for the host platform's streamed query result.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final Iterator<Row> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows.stream().map(Row::new).collect(Collectors.toList()).iterator();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return rows.next();
    }

    /**
     * Empty here; the platform's DataSet frees its query resources on close.
     */
    @Override
    public void close() {
    }
}
