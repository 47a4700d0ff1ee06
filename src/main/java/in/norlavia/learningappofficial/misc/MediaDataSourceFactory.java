package in.norlavia.learningappofficial.misc;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class MediaDataSourceFactory implements DataSource.Factory {
    private TransferListener bandwidthMeter;

    /**
     * A new data source per call, all sharing one bandwidth meter.
     */
    @Override
    public AesCtrDataSource createDataSource() {
      AesCtrDataSource dataSource = new AesCtrDataSource();
      dataSource.addTransferListener(this.bandwidthMeter);
      return dataSource;
    }

    /**
     * If creation fails the trace is printed and the bandwidth meter stays null, and every data
     * source then gets null.
     */
    private final void initBandwidthMeter(Context context) {
      try {
        this.bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public MediaDataSourceFactory(Context context) {
      this.initBandwidthMeter(context);
    }
}
