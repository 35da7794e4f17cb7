package roomdb;

/** FlexiDB's own media DAOs, each built once on first use. */
public final class FlexiDB_Impl extends FlexiDB {
    private MediaDao _mediaDao;
    private MediaStatDao _mediaStatDao;

    @Override
    public synchronized MediaDao mediaDao() {
        if (_mediaDao == null) {
            _mediaDao = new MediaDao_FlexiDB_Impl(this);
        }
        return _mediaDao;
    }

    @Override
    public synchronized MediaStatDao mediaStatDao() {
        if (_mediaStatDao == null) {
            _mediaStatDao = new MediaStatDao_FlexiDB_Impl(this);
        }
        return _mediaStatDao;
    }
}
