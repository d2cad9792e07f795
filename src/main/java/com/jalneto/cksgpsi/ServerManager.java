/*
 * Fetches air-quality pages over HTTP with Jsoup and turns their HTML tables into integer readings
 * for charts. Each public get method starts a one-shot AsyncTask. Its doInBackground downloads and
 * parses off the UI thread, and its onPostExecute hands a Result to the caller's listener on the
 * UI thread. The shared parseRow helper appends the numeric cells of one table row to a list, and
 * each task wraps those lists in PSIChartData together with a Hi and Lo figure. Any failure while
 * downloading or parsing is caught, and the listener then receives null instead of a Result.
 */
package com.jalneto.cksgpsi;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ServerManager {

	/**
	 * Callback for a finished fetch, where T is the Result type the matching get method delivers;
	 * the value passed in is null when the fetch or parse threw.
	 */
	public interface OnPSIInfoRetrievedListener<T>
	{
		void OnPSIInfoRetrieved(T result);
	}

    /**
     * Pairs parsed chart data with a high and a low reading; as a non-static inner class, each
     * instance is created through a ServerManager, which the tasks supply implicitly.
     */
    public class Result<T>
    {
        T t;
        int Hi;
        int Lo;

        public Result(T t, int Hi, int Lo)
        {
            this.t = t;
            this.Hi = Hi;
            this.Lo = Lo;
        }

        public T GetT()
        {
            return t;
        }

        public int GetHi()
        {
            return Hi;
        }

        public int GetLo()
        {
            return Lo;
        }
    }
	
	/**
	 * Each call builds a fresh task because an AsyncTask instance can be executed only once; the
	 * method returns at once and the listener runs later on the UI thread.
	 */
	public void getPM25(OnPSIInfoRetrievedListener<Result<ArrayList<PSIChartData>>> listener)
	{
		getPM25Task task = new getPM25Task(listener);
		task.execute();		
	}
	
	public void get24hrPSI(OnPSIInfoRetrievedListener<Result<ArrayList<PSIChartData>>> listener)
	{
		get24hrPSITask task = new get24hrPSITask(listener);
		task.execute();		
	}
	
	public void get3hrPSI(OnPSIInfoRetrievedListener<Result<PSIChartData>> listener)
	{
		get3hrPSITask task = new get3hrPSITask(listener);
		task.execute();		
	}
	
    /**
     * Appends every cell of the row except the first to arrayList as an Integer, and skips cells
     * whose text is exactly "-". A null row adds nothing. For cells "x", "45", "-", "52" the list
     * gains 45 and then 52. Any other non-numeric cell throws NumberFormatException, which the
     * calling task's catch turns into a null result.
     */
    private void parseRow(Element row, ArrayList<Integer> arrayList)
    {
        if (row != null)
        {
	    	Elements cols = row.select("td");
	
	    	Boolean bFirst = true;
	    	for (Element col : cols)
	    	{
	    		if (bFirst)
	    		{
	    			bFirst = false;
	    			continue;
	    		}                		
	    	
	    		if (!col.text().equals("-"))
	    		{
	    			arrayList.add(Integer.valueOf(col.text()));
	    		}
	    	}
    	}    	        	
    }
	
    private class get3hrPSITask extends AsyncTask<Void, Void, Result<PSIChartData>>
    {
    	OnPSIInfoRetrievedListener<Result<PSIChartData>> Listener;
    	
        public get3hrPSITask(OnPSIInfoRetrievedListener<Result<PSIChartData>> listener)
        {
        	Listener = listener;
        }
    	
        @Override
		protected Result<PSIChartData> doInBackground(Void... params) {
            String sUrl = Constants.URL_3HRPSI;
            Document doc;
            Result<PSIChartData> result = null;

			try {
				doc = Jsoup.connect(sUrl).timeout(Constants.CONNECTION_TIMEOUT).get();
				
				ArrayList<Integer> Readings = new ArrayList<Integer>();
				
                Elements table = doc.select("table[class=noalter]");

        	    Element table2 = table.get(1);
        	    Elements rows = table2.select("tr");
        	    	
        	    parseRow(rows.get(1), Readings);
        	    parseRow(rows.get(3), Readings);

                int Hi = Readings.get(Readings.size() - 1);
                int Lo = Readings.get(Readings.size() - 1);

                result = new Result<PSIChartData>(new PSIChartData(Readings), Hi, Lo);
			} catch (Exception e) {
				e.printStackTrace();
			}

            return result;
		}		
		
		/**
		 * Runs on the UI thread after doInBackground; with a null listener the result is simply
		 * dropped.
		 */
		@Override
		protected void onPostExecute(Result<PSIChartData> result) {
			if (Listener != null)
			{
				Listener.OnPSIInfoRetrieved(result);
			}
		}
    }
	
	
    private class get24hrPSITask extends AsyncTask<Void, Void, Result<ArrayList<PSIChartData>>>
    {
    	OnPSIInfoRetrievedListener<Result<ArrayList<PSIChartData>>> Listener;
    	
        public get24hrPSITask(OnPSIInfoRetrievedListener<Result<ArrayList<PSIChartData>>> listener)
        {
        	Listener = listener;
        }
    	
        @Override
		protected Result<ArrayList<PSIChartData>> doInBackground(Void... params) {
            String sUrl = Constants.URL_24HRPSI;
            Document doc;
            Result<ArrayList<PSIChartData>> result = null;

			try {
				doc = Jsoup.connect(sUrl).timeout(Constants.CONNECTION_TIMEOUT).get();
				
				ArrayList<Integer> NorthReadings = new ArrayList<Integer>();
                ArrayList<Integer> SouthReadings = new ArrayList<Integer>();
                ArrayList<Integer> EastReadings = new ArrayList<Integer>();
                ArrayList<Integer> WestReadings = new ArrayList<Integer>();
                ArrayList<Integer> CentralReadings = new ArrayList<Integer>();
				
                Elements table = doc.select("table[class=noalter]");
        	    Element table1 = table.first();
        	    Elements rows = table1.select("tr");
        	
        	    parseRow(rows.get(1), NorthReadings);
        	    parseRow(rows.get(8), NorthReadings);
        	    parseRow(rows.get(2), SouthReadings);
        	    parseRow(rows.get(9), SouthReadings);
        	    parseRow(rows.get(3), EastReadings);
        	    parseRow(rows.get(10), EastReadings);
        	    parseRow(rows.get(4), WestReadings);
        	    parseRow(rows.get(11), WestReadings);
        	    parseRow(rows.get(5), CentralReadings);
        	    parseRow(rows.get(12), CentralReadings);

                // Hi and Lo are the maximum and minimum of the five regions' last readings, seeded
                // from North. For last values 60, 55, 70, 58, 62 from North to Central, Hi ends at
                // 70 and Lo at 55. An empty region list makes get(-1) throw, and the catch then
                // yields a null result.
                int Hi = NorthReadings.get(NorthReadings.size() - 1);
                int Lo = NorthReadings.get(NorthReadings.size() - 1);

                Hi = Math.max(Hi, SouthReadings.get(SouthReadings.size() - 1));
                Lo = Math.min(Lo, SouthReadings.get(SouthReadings.size() - 1));

                Hi = Math.max(Hi, EastReadings.get(EastReadings.size() - 1));
                Lo = Math.min(Lo, EastReadings.get(EastReadings.size() - 1));

                Hi = Math.max(Hi, WestReadings.get(WestReadings.size() - 1));
                Lo = Math.min(Lo, WestReadings.get(WestReadings.size() - 1));

                Hi = Math.max(Hi, CentralReadings.get(CentralReadings.size() - 1));
                Lo = Math.min(Lo, CentralReadings.get(CentralReadings.size() - 1));

                // The order is North, South, East, West, Central, so callers have to pick regions
                // by position in this list.
                ArrayList<PSIChartData> psiChartDataList = new ArrayList<PSIChartData>();
                psiChartDataList.add(new PSIChartData(NorthReadings));
                psiChartDataList.add(new PSIChartData(SouthReadings));
                psiChartDataList.add(new PSIChartData(EastReadings));
                psiChartDataList.add(new PSIChartData(WestReadings));
                psiChartDataList.add(new PSIChartData(CentralReadings));

                result = new Result<ArrayList<PSIChartData>>(psiChartDataList, Hi, Lo);
			} catch (Exception e) {
				e.printStackTrace();
			}

            return result;
		}		
		
		@Override
		protected void onPostExecute(Result<ArrayList<PSIChartData>> result) {
			if (Listener != null)
			{
				Listener.OnPSIInfoRetrieved(result);
			}
		}
    }
    
    private class getPM25Task extends AsyncTask<Void, Void, Result<ArrayList<PSIChartData>>>
    {
    	OnPSIInfoRetrievedListener<Result<ArrayList<PSIChartData>>> Listener;
    	
        public getPM25Task(OnPSIInfoRetrievedListener<Result<ArrayList<PSIChartData>>> listener)
        {
        	Listener = listener;
        }
    	
        @Override
		protected Result<ArrayList<PSIChartData>> doInBackground(Void... params) {
            String sUrl = Constants.URL_PM25;
            Document doc;
            Result<ArrayList<PSIChartData>> result = null;
            
			try {
				doc = Jsoup.connect(sUrl).timeout(Constants.CONNECTION_TIMEOUT).get();
				
				ArrayList<Integer> NorthReadings = new ArrayList<Integer>();
                ArrayList<Integer> SouthReadings = new ArrayList<Integer>();
                ArrayList<Integer> EastReadings = new ArrayList<Integer>();
                ArrayList<Integer> WestReadings = new ArrayList<Integer>();
                ArrayList<Integer> CentralReadings = new ArrayList<Integer>();
				
                Elements table = doc.select("table[class=noalter]");
        	    Element table1 = table.first();
        	    Elements rows = table1.select("tr");
        	
        	    parseRow(rows.get(1), NorthReadings);
        	    parseRow(rows.get(7), NorthReadings);
        	    parseRow(rows.get(2), SouthReadings);
        	    parseRow(rows.get(8), SouthReadings);
        	    parseRow(rows.get(3), EastReadings);
        	    parseRow(rows.get(9), EastReadings);
        	    parseRow(rows.get(4), WestReadings);
        	    parseRow(rows.get(10), WestReadings);
        	    parseRow(rows.get(5), CentralReadings);
        	    parseRow(rows.get(11), CentralReadings);

                // Same maximum and minimum over the five regions' last readings as in the 24-hour
                // task.
                int Hi = NorthReadings.get(NorthReadings.size() - 1);
                int Lo = NorthReadings.get(NorthReadings.size() - 1);

                Hi = Math.max(Hi, SouthReadings.get(SouthReadings.size() - 1));
                Lo = Math.min(Lo, SouthReadings.get(SouthReadings.size() - 1));

                Hi = Math.max(Hi, EastReadings.get(EastReadings.size() - 1));
                Lo = Math.min(Lo, EastReadings.get(EastReadings.size() - 1));

                Hi = Math.max(Hi, WestReadings.get(WestReadings.size() - 1));
                Lo = Math.min(Lo, WestReadings.get(WestReadings.size() - 1));

                Hi = Math.max(Hi, CentralReadings.get(CentralReadings.size() - 1));
                Lo = Math.min(Lo, CentralReadings.get(CentralReadings.size() - 1));

                ArrayList<PSIChartData> psiChartDataList = new ArrayList<PSIChartData>();
                psiChartDataList.add(new PSIChartData(NorthReadings));
                psiChartDataList.add(new PSIChartData(SouthReadings));
                psiChartDataList.add(new PSIChartData(EastReadings));
                psiChartDataList.add(new PSIChartData(WestReadings));
                psiChartDataList.add(new PSIChartData(CentralReadings));

                result = new Result<ArrayList<PSIChartData>>(psiChartDataList, Hi, Lo);
			} catch (Exception e) {
				e.printStackTrace();
			}

            return result;
		}		
		
		@Override
		protected void onPostExecute(Result<ArrayList<PSIChartData>> result) {
			if (Listener != null)
			{
				Listener.OnPSIInfoRetrieved(result);
			}
		}
    }

}
