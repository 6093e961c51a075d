/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/**
 * Builder sets the fields of one shared request in place, and build returns it unchecked, whereas
 * Google Fit's build rejects an unset time range.
 */
public class DataReadRequest {
    public DataType inputType;
    public DataType outputType;
    public long bucketMillis;
    public long startMillis;
    public long endMillis;
    public int limit = Integer.MAX_VALUE;

    public static class Builder {
        private final DataReadRequest mRequest = new DataReadRequest();

        public Builder aggregate(DataType inputType, DataType outputType) {
            mRequest.inputType = inputType;
            mRequest.outputType = outputType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            mRequest.bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            mRequest.startMillis = unit.toMillis(start);
            mRequest.endMillis = unit.toMillis(end);
            return this;
        }

        public Builder setLimit(int limit) {
            mRequest.limit = limit;
            return this;
        }

        public DataReadRequest build() {
            return mRequest;
        }
    }
}
