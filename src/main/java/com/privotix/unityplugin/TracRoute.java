/*
 * Runs a hop-by-hop route trace by calling the system ping with a growing TTL, and streams each
 * hop to a Unity object. StartTrac starts one background task, which pings once, parses the
 * answering address and times, and sends them as OnTraceRtInfo. Its onPostExecute then starts the
 * next task, so tasks run one after another. They share the outer ttl and ipToPing fields and the
 * static traces, listTask and isStopAllTask, which StopTrac resets. OnTraceFinished ends a trace,
 * either after an error or once ttl has reached maxTtl.
 */
package com.privotix.unityplugin;

import com.weltara.sdk.Utile;
import com.ss.android.ugc.bytex.pthread.base.proxy.PthreadAsyncTask;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TracRoute {

    private static String TAG = "TracRoute";

    private static final String PING = "PING";
    private static final String FROM_PING = "From";           // Yes, capitalized F
    private static final String SMALL_FROM_PING = "from";     // Yes, small caps f
    private static final String EXCEED_PING = "exceed";
    private static final String TIME_PING = "time=";
    private static final String UNREACHABLE_PING = "100%";
    private static final String ICMP_SEQ = "icmp_seq";

    private static final String PARENTHESE_OPEN_PING = "(";
    private static final String PARENTHESE_CLOSE_PING = ")";
    private final int MAX_TTL = 30;

    /**
     * Static, so hops from every TracRoute instance land in one list. doInBackground adds to it
     * off the main thread, and onPostExecute reads it.
     */
    private static List<TracerouteContainer> traces = Collections.synchronizedList(new ArrayList<TracerouteContainer>());
    private static List<ExecuteTracerouteAsyncTask> listTask = new ArrayList<ExecuteTracerouteAsyncTask>();

    public String UnityMessageObj = "";

    private static boolean isStopAllTask = false;

    private String ipToPing;
    /**
     * Current hop limit, read by the running task when it builds the ping command and the hop
     * entry. onPostExecute changes it before starting the next task, so a single value serves the
     * whole chain.
     */
    private int ttl = 1;

    public TracRoute() {

    }

    public void StartTrac(String url, int maxTtl) {
        // StopTrac sets isStopAllTask, so it has to be cleared afterwards. Otherwise the new
        // task's onPostExecute would never chain the next hop. The new trace starts at hop 1,
        // where its target address is parsed again.
        StopTrac(true); // stop last task
        isStopAllTask = false; // after stop task
        ttl = 1;

        // If execute1 throws, the task is cancelled and never added to listTask. Nothing chains
        // after it, and no OnTraceFinished is sent.
        ExecuteTracerouteAsyncTask newTask = new ExecuteTracerouteAsyncTask(maxTtl, url);
        try {
            newTask.execute1();
            listTask.add(newTask);
        } catch (Throwable t) {
            newTask.stopTask(true);
        }
    }

    public void StopTrac(boolean mayInterruptIfRunning) {
        isStopAllTask = true;

        // Each tracked task is cancelled and marked stopped, so if its onPostExecute still runs,
        // it starts no new hop.
        for (int i = 0; i < listTask.size(); i++) {
            listTask.get(i).stopTask(mayInterruptIfRunning);
        }

        listTask.clear();
        traces.clear();
    }

    private void sendTraceFinished() {
        UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceFinished","");
    }

    private class ExecuteTracerouteAsyncTask extends PthreadAsyncTask<Void, Void, String> {
        int maxTtl;
        String url;
        private boolean isTaskStop = false;

        public ExecuteTracerouteAsyncTask(int maxTtl, String url) {
            this.maxTtl = maxTtl;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            // A failure inside launchPing, including its IllegalArgumentException on empty output,
            // leaves this empty. onPostExecute then returns at once, while the catch below reports
            // the error and sends OnTraceFinished.
            String returnString = "";

            try {
                returnString = launchPing(url);
                TracerouteContainer container = new TracerouteContainer(ttl, parseIpFromPing(returnString), parseTimeFromPing(returnString));
                String infoToPrint = container.toString();
                UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceRtInfo", infoToPrint);

                // The hop is sent to Unity before it is stored, so an entry that onPostExecute
                // later removes has already been reported.
                traces.add(container);

            } catch (Throwable t) {
                if(Utile.isDebug()) {
                    Utile.LogError(TAG, "doInBackground, Throwable: " + t.toString());
                }

                UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceRtInfo", "Exception: " + t.toString());
                sendTraceFinished();
            }

            return returnString;
        }

        private String launchPing(String ipAddress) throws IOException {
            // the target is passed as a single argument so it cannot add ping options
            String[] pingCmd = {"ping", "-c", "3", "-t", String.valueOf(ttl), ipAddress};

            long startTime = System.nanoTime();
            Process p = Runtime.getRuntime().exec(pingCmd);
            InputStreamReader reader = new InputStreamReader(p.getInputStream());
            BufferedReader in = new BufferedReader(reader);

            String inputLine;
            StringBuilder returnString = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                returnString.append(inputLine);

                // Lines with From or from but no time=, such as a reply from a router rather than
                // the target, get an appended time=<elapsed ms> so parseTimeFromPing still finds a
                // value. For example, 12,500,000 ns since process start becomes time=12.5.
                if ((inputLine.contains(FROM_PING) || inputLine.contains(SMALL_FROM_PING))&& !inputLine.contains(TIME_PING)) {
                    long endTime = System.nanoTime();
                    long duration = endTime - startTime;
                    float ms = duration / 1000000.0F;
                    returnString.append(" ");
                    returnString.append(TIME_PING);
                    returnString.append(ms);
                    returnString.append(" ");
                }
                returnString.append("\n");
            }

            try {
                in.close();
            } catch (Throwable t) {
                if(Utile.isDebug()) {
                    Utile.LogError(TAG, "launchPing, close BufferedReader Throwable: " + t.toString());
                }
            }

            try {
                reader.close();
            } catch (Throwable t) {
                if(Utile.isDebug()) {
                    Utile.LogError(TAG, "launchPing, destroy InputStreamReader Throwable: " + t.toString());
                }
            }

            if (p != null) {
                try {
                    p.destroy();
                } catch (Throwable t) {
                    if(Utile.isDebug()) {
                        Utile.LogError(TAG, "launchPing, destroy process Throwable: " + t.toString());
                    }
                }
            }

            String result = returnString.toString();
            if (result.equals("")) {
                throw new IllegalArgumentException();
            }
            // Only the hop-1 run sets ipToPing, and every later hop is compared against it.
            if (ttl == 1) {
                ipToPing = parseIpToPingFromPing(result);
            }
            return result;
        }

        public void stopTask(boolean mayInterruptIfRunning) {
            super.cancel(mayInterruptIfRunning);
            isTaskStop = true;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result means doInBackground failed and already sent OnTraceFinished. An
            // empty traces list means no hop was stored. In both cases the chain ends here.
            if (result == null || result.isEmpty()) {
                return;
            }

            if (traces.size() == 0) {
                return;
            }

            int lastIndex = traces.size() - 1;
            // The newest hop answered from the target. If ttl is below maxTtl, ttl jumps to
            // maxTtl, that hop is dropped and one more ping runs at maxTtl. Whatever that ping
            // returns, ttl then equals maxTtl, so the trace finishes. With maxTtl 30 and the
            // target at hop 7, hop 7 is removed and hop 30 is the last one sent.
            if (traces.get(lastIndex).getIp().equals(ipToPing)) {
                if (ttl < maxTtl) {
                    ttl = maxTtl;
                    traces.remove(lastIndex);
                    if (!isTaskStop && !isStopAllTask) {
                        ExecuteTracerouteAsyncTask newTask = new ExecuteTracerouteAsyncTask(maxTtl, url);
                        try {
                            newTask.execute1();
                            listTask.add(newTask);
                        } catch (Throwable t) {
                            newTask.stopTask(true);
                        }
                    }
                } else {
                    sendTraceFinished();
                }
            } else {
                // Otherwise ttl advances by one. Once ttl is at maxTtl, the trace ends.
                if (ttl < maxTtl) {
                    ttl++;
                    if (!isTaskStop && !isStopAllTask) {
                        ExecuteTracerouteAsyncTask newTask = new ExecuteTracerouteAsyncTask(maxTtl, url);
                        try {
                            newTask.execute1();
                            listTask.add(newTask);
                        } catch (Throwable t) {
                            newTask.stopTask(true);
                        }
                    }
                } else {
                    sendTraceFinished();
                }
            }

            super.onPostExecute(result);

            // This task cancels itself and drops out of listTask; any task it just started stays
            // listed for StopTrac.
            stopTask(true);

            listTask.remove(this);
        }
    }

    private static String parseIpFromPing(String inputStr) {
        String matchingString = "";
        try {
            inputStr = inputStr.toLowerCase();
            if (inputStr.contains(SMALL_FROM_PING)) {
                String tmpStr = inputStr.substring(inputStr.indexOf(SMALL_FROM_PING) + 5);

               if (tmpStr.contains(PARENTHESE_OPEN_PING)) {
                   tmpStr = tmpStr.substring(tmpStr.indexOf(PARENTHESE_OPEN_PING) + 1, tmpStr.indexOf(PARENTHESE_CLOSE_PING));
                } else {
                    tmpStr = tmpStr.substring(0, tmpStr.indexOf("\n"));
                   if (tmpStr.contains(":")) {
                       tmpStr = tmpStr.substring(0, tmpStr.indexOf(":"));
                   } else {
                       tmpStr = tmpStr.substring(0, tmpStr.indexOf(" "));
                   }
                }

                matchingString = tmpStr;
            }

        } catch (Throwable t) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "parseIpFromPing, Throwable: " + t.toString());
            }
        }
        return matchingString;
    }

    /**
     * When the output contains PING, returns the text between its first ( and first ), so PING
     * host (A) 56(84) bytes gives A. Otherwise, or on failure, it returns an empty string.
     */
    private static String parseIpToPingFromPing(String inputStr) {
        String matchingString = "";
        try {
            if (inputStr.contains(PING)) {
                matchingString = inputStr.substring(inputStr.indexOf(PARENTHESE_OPEN_PING) + 1, inputStr.indexOf(PARENTHESE_CLOSE_PING));
            }

        } catch (Throwable t) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "parseIpToPingFromPing, Throwable: " + t.toString());
            }
        }
        return matchingString;
    }

    /**
     * Collects the token after each time= up to the next space, so time=10.1 ms then time=12.3 ms
     * gives [10.1, 12.3]. A time= with no space after it makes substring throw, and the catch
     * returns the values gathered before it.
     */
    private static ArrayList<String> parseTimeFromPing(String inputStr) {
        ArrayList<String> matchingString = new ArrayList<String>();
        try {
            while (true) {
                int timeIndex = inputStr.indexOf(TIME_PING);

                if (timeIndex >= 0) {
                    String tmpStr = inputStr.substring(timeIndex + TIME_PING.length());
                    int spaceIndex = tmpStr.indexOf(" ");
                    inputStr = tmpStr.substring(spaceIndex + 1);
                    matchingString.add(tmpStr.substring(0, spaceIndex));
                } else {
                    break;
                }
            }
        } catch (Throwable t) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "parseTimeFromPing, Throwable: " + t.toString());
            }
        }
        return matchingString;
    }
}
