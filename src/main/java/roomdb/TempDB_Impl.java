package roomdb;

/** TempDB's DAOs, each built once on first use. */
public final class TempDB_Impl extends TempDB {
    private MediaDao _mediaDao;
    private MediaStatDao _mediaStatDao;
    private LayerDao _layerDao;
    private PlaylistDao _playlistDao;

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

    @Override
    public synchronized LayerDao layerDao() {
        if (_layerDao == null) {
            _layerDao = new LayerDao_Impl(this);
        }
        return _layerDao;
    }

    @Override
    public synchronized PlaylistDao playlistDao() {
        if (_playlistDao == null) {
            _playlistDao = new PlaylistDao_Impl(this);
        }
        return _playlistDao;
    }
}
