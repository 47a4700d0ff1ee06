package in.norlavia.learningappofficial.misc;

import android.content.Context;

import com.google.android.exoplayer2.upstream.h_2;
import com.google.android.exoplayer2.upstream.k_2;
import com.google.android.exoplayer2.upstream.p;

public final class MediaDataSourceFactory implements h_2.a {
    private p cache;

    /**
     * A new data source per call, all sharing one cache.
     */
    @Override
    public AesCtrDataSource a() {
      AesCtrDataSource dataSource = new AesCtrDataSource();
      dataSource.a(this.cache);
      return dataSource;
    }

    /**
     * If creation fails the trace is printed and the cache stays null, and every data source then
     * gets null.
     */
    private final void initCache(Context context) {
      try {
        this.cache = k_2.a(context);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public MediaDataSourceFactory(Context context) {
      this.initCache(context);
    }
}
