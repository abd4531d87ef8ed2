package valdator.roi.ejb.common;

/**
 * Transaction of the current thread; begin/end/abort nest, only the outermost pair commits or
 * rolls back.
 */
public class RoiTransactionHandler {

    public void begin() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void end() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void abort() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
