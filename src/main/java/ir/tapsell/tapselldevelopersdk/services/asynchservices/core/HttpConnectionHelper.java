/*
 * Keeps one process-wide registry of named RunnableQueue objects and passes each queue operation
 * on to the queue named by the caller. A request enters through makeHttpConnection, which stores
 * the Runnable in its queue, gets an ID back and starts HttpService with the type, ID and queue
 * name as extras. Apart from the general queue, which is created on first use, a queue must be
 * created with makeQueue before any other call names it.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.content.Context;
import android.content.Intent;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class HttpConnectionHelper implements NoProguard{
	
	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static HttpConnectionHelper _instance = new HttpConnectionHelper();

	public static final String EXTRA_ID = "HttpId";
	public static final String EXTRA_GROUP = "HttpGroup";
	/**
	 * Thread limit given to the general queue when getQueueItem creates it.
	 */
	private static final int GENERAL_MAX_THREAD_COUNT = 10;
	public static final int FAILED_TO_MAKE_REQUEST = -1; 
	public static final String EXTRA_THERAD_COUNT = "ThreadCount";
	
	public static String GENERAL_QUEUE = "general";
	
	/**
	 * Written only through putQueue, under a lock on the map; the reads here don't take that lock.
	 */
	private Map<String, RunnableQueue> queues;
	
	private HttpConnectionHelper(){
		queues = new HashMap<String, RunnableQueue>();
	}

	public static HttpConnectionHelper getInstance(){
		return _instance;
	}

	public RunnableQueue getQueueItem(String queueID){
		if(queueExists(queueID)){
			return queues.get(queueID);
		}else if(GENERAL_QUEUE.equals(queueID)){
			return makeQueue(GENERAL_QUEUE, GENERAL_MAX_THREAD_COUNT);
		}else{
			throw new IllegalAccessError("Queue "+queueID+" does not exist! make sure to make Queue befor using it!");
		}
	}
	
	/**
	 * An unknown name counts as empty without creating a queue, even for the general queue.
	 */
	public boolean isEmpty(String queueID){
		if(queueExists(queueID)){
			return getQueueItem(queueID).listIsEmpty();
		}else{
			return true;
		}
	}
	
	/**
	 * True only if every queue's waiting list is empty and then no queue has items in process;
	 * with no queues yet it is true.
	 */
	public boolean isEmpty()
	{
		for (String key : queues.keySet()) {
			if(!isEmpty(key)){
				return false;
			}
		}
		return processListIsEmpty();
	}

	
	public boolean processListIsEmpty()
	{
		for (String key : queues.keySet()) {
			if(!getQueueItem(key).processListIsEmpty()){
				return false;
			}
		}
		return true;
	}

	public void markAsATProcess(String queueID, int requestID){
		 getQueueItem(queueID).markItemAsOnProcess(requestID);
	}
	
	public Runnable peekProcessItem(String queueID, int requestID){
		return getQueueItem(queueID).peekProcessItem(requestID);
	}
	
	public Runnable popProcessItem(String queueID, int requestID){
		return getQueueItem(queueID).popProcessItem(requestID);
	}
	
	public boolean queueExists(String queueID){
		return queues.containsKey(queueID);
	}
	
	public Runnable peekRequest(String queueID, int requestID){
		return getQueueItem(queueID).peekRequest(requestID);
	}
	
	public int getFirst(String queueID){
		return getQueueItem(queueID).getFirstRequestIndex();
	}
	
	public boolean requestIsReadyToRun(String queueID, int requestID, Runnable request){
		return getQueueItem(queueID).requestIsReadyToRun(requestID, request);
	}
	
	public void requestFinished(String queueID, int requestID, Runnable request){
		getQueueItem(queueID).requestFinished(requestID, request);
	}
	
	public int getFirstAndMarkAtProcess(String queueID){
		return getQueueItem(queueID).getFirstRequestIndexAndMarkItAsOnProcess();
	}

	public Runnable popRequest(String queueID, int requestID){
		return getQueueItem(queueID).popRequest(requestID);
	}
	
	private void putQueue(String queueID, RunnableQueue queue){
		synchronized (queues) {
			queues.put(queueID, queue);
		}
	}
	
	public int getMaxThreadCount(String queueID){
		return getQueueItem(queueID).getMaxThreadCount();
	}
	
	/**
	 * only use when reqest goes to general queue.
	 * @param request
	 * @param context
	 * @return -1 if an error occured. any other number is the ID of the HTTP request 
	 */
	public int makeHttpConnection(Runnable request, Context context){
		return makeHttpConnection(request, GENERAL_QUEUE, context);
	}
	
	/**
	 * Canceling removes the request from the queue's in-process list through popProcessItem.
	 */
	public void cancelRequest(String queueID, int requestID){
		popProcessItem(queueID, requestID);
	}
	
	public void cancelRequest(int requestID) {
		cancelRequest(GENERAL_QUEUE, requestID);
	}

	public static final String TYPE = "type";
	public static final int TYPE_NEW_REQUEST = 1;

	public int makeHttpConnection(Runnable request, String queueID, Context context){
		if(context != null){
			// The ID comes from the queue; HttpService receives only the queue name and this ID,
			// not the Runnable itself.
			int ID = getQueueItem(queueID).putRequest(request);
			Intent service = new Intent(context, HttpService.class);
			service.putExtra(TYPE, TYPE_NEW_REQUEST);
			service.putExtra(EXTRA_ID, ID);
			service.putExtra(EXTRA_GROUP, queueID);
			context.startService(service);
			return ID;
		}
		// With a null context nothing is queued and -1 comes back.
		return FAILED_TO_MAKE_REQUEST;
	}

	/**
	 * Synchronized with the existence check inside, so two threads can't both create the same
	 * queue; an existing queue is returned unchanged, so makeQueue("img", 3) then makeQueue("img",
	 * 5) still leaves 3 threads.
	 */
	public synchronized RunnableQueue makeQueue(String queueID, int threadCount){
		if(queueExists(queueID)) return getQueueItem(queueID);
		
		RunnableQueue queue = new RunnableQueue(threadCount);
		putQueue(queueID, queue);
		return queue;
	}
	
}
