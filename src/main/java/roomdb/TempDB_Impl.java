/*
 * Completes TempDB with the media and media-stat DAO getters that PlayerDatabase declares
 * abstract. The getters are synchronized, so concurrent first calls share one instance.
 */
package roomdb;

/** TempDB's own media DAOs, each built once on first use. */
public final class TempDB_Impl extends TempDB {
    private MediaDao _mediaDao;
    private MediaStatDao _mediaStatDao;

    @Override
    public synchronized MediaDao mediaDao() {
        if (_mediaDao == null) {
            _mediaDao = new MediaDao_TempDB_Impl(this);
        }
        return _mediaDao;
    }

    @Override
    public synchronized MediaStatDao mediaStatDao() {
        if (_mediaStatDao == null) {
            _mediaStatDao = new MediaStatDao_TempDB_Impl(this);
        }
        return _mediaStatDao;
    }
}
