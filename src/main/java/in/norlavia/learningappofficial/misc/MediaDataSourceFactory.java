package in.norlavia.learningappofficial.misc;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class MediaDataSourceFactory implements DataSource.Factory {
    private TransferListener cache;

    /**
     * A new data source per call, all sharing one cache.
     */
    @Override
    public AesCtrDataSource createDataSource() {
      AesCtrDataSource dataSource = new AesCtrDataSource();
      dataSource.addTransferListener(this.cache);
      return dataSource;
    }

    /**
     * If creation fails the trace is printed and the cache stays null, and every data source then
     * gets null.
     */
    private final void initCache(Context context) {
      try {
        this.cache = DefaultBandwidthMeter.getSingletonInstance(context);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public MediaDataSourceFactory(Context context) {
      this.initCache(context);
    }
}
