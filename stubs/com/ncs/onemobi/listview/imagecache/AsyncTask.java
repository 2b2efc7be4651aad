// Stand-in for the maker library's task class (com.ncs.onemobi.listview.imagecache.AsyncTask):
// same contract as android.os.AsyncTask, to which it hands on.
package com.ncs.onemobi.listview.imagecache;

public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Unlike android.os.AsyncTask, only doInBackground and onPostExecute are forwarded; there is
     * no onPreExecute, progress or cancel.
     */
    private final android.os.AsyncTask<Params, Progress, Result> task =
            new android.os.AsyncTask<Params, Progress, Result>() {
                @Override
                protected Result doInBackground(Params... params) {
                    return AsyncTask.this.doInBackground(params);
                }

                @Override
                protected void onPostExecute(Result result) {
                    AsyncTask.this.onPostExecute(result);
                }
            };

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        task.execute(params);
        return this;
    }
}
