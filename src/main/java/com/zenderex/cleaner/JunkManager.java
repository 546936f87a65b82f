/*
 * Runs junk scans through a process-wide singleton. startScan queues a task that builds scan jobs
 * from bit flags, and each scan gets a new static scanVersion. Jobs report back through EventBus:
 * item events are filed into five JunkSection lists and per-section byte totals, and finish events
 * remove jobs from runningJobs until none remain. Progress calls to the listener are posted to the
 * UI thread with a version number, and item events, finish events and end callbacks from a
 * replaced scan are dropped. sections, sectionSizes and runningJobs each have their own lock
 * object.
 */
package com.zenderex.cleaner;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.zenderex.JunkResourceIds;
import de.greenrobot.event.EventBus;
import com.zenderex.job.JobFinishedEvent;
import com.zenderex.job.ScanItemEvent;
import com.zenderex.job.ScannedPathEvent;
import com.zenderex.junk.BaseScanJob;
import com.zenderex.junk.CacheScanJob;
import com.zenderex.junk.JunkScanJob;
import com.zenderex.junk.MemoryScanJob;
import com.zenderex.junk.ResidualScannerJob;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import com.zenderex.scan.CheckableItem;
import com.zenderex.scan.ContentItem;
import com.zenderex.scan.CustomFolder;
import com.zenderex.scan.ExpandableItem;
import com.zenderex.scan.JunkContent;
import com.zenderex.scan.JunkSection;
import com.zenderex.scan.PathListItem;
import com.zenderex.scan.SectionContent;
import com.zenderex.scan.SubItem;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.zenderex.util.CacheRuleStore;
import com.zenderex.util.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class JunkManager
{
	
	private static JunkManager		instance;
	private static Context			appContext;
	
	private long pendingBytes = 0;
  
	/**
	 * Five lists in display order, rebuilt at each scan start; they are addressed by list index,
	 * which differs from section type (see toListIndex and sectionIndex).
	 */
	private List<JunkSection>		sections;
	private final Object			sectionsLock = new Object();
	private SparseBooleanArray		sectionDone;

	// 分类缓存大小
	private SparseArray<Long> 		sectionSizes;
	/**
	 * Guards sectionSizes and totalJunk updates; sectionSizes is keyed by section type 1 to 5, not
	 * by list index, and holds no entry for any other key.
	 */
	private final Object			sizesLock = new Object();

	private ScanListener			listener;

	private long					totalJunk;

	/**
	 * Jobs of the current scan keyed by jobType, so two jobs of one type would overwrite each
	 * other; each leaves when its finish event is handled, and an empty array means the scan is
	 * over.
	 */
	private SparseArray<BaseScanJob> runningJobs;
	private final Object			jobsLock = new Object();

    /**
     * Bumped by beforeScanStart; jobs are stamped with it, and item events, finish events and
     * posted end callbacks are compared against it to tell the current scan from replaced ones.
     */
    private static int scanVersion = 0;
	
	private Set<String> leftScanPathList;
	
	/**
	 * Per section type, whether onScanSectionEnd was already sent in this scan, so each section's
	 * end is reported once.
	 */
	private SparseBooleanArray endedSections; 
	
	/**
	 * True from startScan until the end callback of the matching scan runs.
	 */
	private AtomicBoolean 			scanning;
	
	private JunkManager()
	{		
		this.pendingBytes = 0;
		this.sections = null;
		sectionDone = new SparseBooleanArray();
		sectionSizes = new SparseArray<Long>();
		this.totalJunk = 0;
		runningJobs = new SparseArray<BaseScanJob>();
		endedSections = new SparseBooleanArray();
		scanning = new AtomicBoolean(false);
		
		// Once registered, EventBus delivers ScannedPathEvent, JobFinishedEvent and ScanItemEvent
		// to the onEvent methods below by their name convention.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		// Seeds the five section keys so the unboxing lookups in getSectionJunkSize and
		// notifySectionEnd find a value before the first scan.
		initDefaults();
	}

	/**
	 * Double-checked locking: only the context passed on the first call is kept in appContext, and
	 * later contexts are ignored.
	 */
	public static JunkManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (JunkManager.class)
			{
				if (instance == null)
				{
					appContext = context;
					instance = new JunkManager();
				}
			}
		}
		
		return instance;
	}
	
	public int getScanVersion() {
		return scanVersion;
	}
	
	private void initDefaults()
	{
		resetSectionFlags();
		resetSectionSizes();
		resetEndedSections();
	}
	
	/**
	 * 进行扫描垃圾
	 */
	public void startScan(final int scanOptions, ScanListener listener)
	{
		// Set here, before the queued task runs, so scanning already reads true while the task has
		// not started.
		scanning.set(true);

		// 要执行的扫描任务
		ExecutorHelper.scheduleInQueue(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.d("junk_clean_jar", "startScan begin");

				// Loaded first so the custom folder, cache and residual maps read below come from
				// this load.
				CacheRuleStore.getInstance().loadrulestring(appContext);
				
				// 搜索文件路径列表
				List<String> searchPathList = PathUtils.getSearchPathList(appContext);

				Map<String, CustomFolder> customFolderMap = CacheRuleStore.getInstance().getCustomFolder();
				
				// ignorePathInfoSet is one set object handed to the junk, cache and residual jobs
				// alike; rootDirInfoSet goes only to the junk job.
				Set<String> rootDirInfoSet = new HashSet<String>();
				
				Set<String> ignorePathInfoSet = new HashSet<String>();
				//加载缓存规则列表，含SD路径
				Map<String, List<CacheRuleStore.CacheEntry>> cachesMap = CacheRuleStore.getInstance().getCachesMap();
				
				//加载残留规则列表
				Map<String, List<CacheRuleStore.ResidualEntry>> residualMap = CacheRuleStore.getInstance().getResidualMap();
				
				// 生成要扫描的任务
				List<BaseScanJob> addJobs = new ArrayList<BaseScanJob>();

				// Each bit of scanOptions selects one job: 1 junk, 4 cache, 8 residual, 0x10
				// memory. For example 0x0D (1|4|8) builds three jobs and no memory job; 0 builds
				// none, and then no finish event arrives, so onScanEnd is never sent and scanning
				// stays true.
				if ((scanOptions & 1) > 0)
				{
					// 系统内置垃圾
					JunkScanJob jsTask = new JunkScanJob(appContext);
					jsTask.setRootDirInfo(rootDirInfoSet);
					jsTask.setSearchPathList(searchPathList);
					jsTask.setCustomFolderMap(customFolderMap);
					jsTask.setIgnorePathInfo(ignorePathInfoSet);
					addJobs.add(jsTask);
				}

				if ((scanOptions & 4) > 0)
				{
					// 缓存文件垃圾
					CacheScanJob csTask = new CacheScanJob(appContext);
					csTask.setSearchPathList(searchPathList);
					csTask.setIgnorePathInfo(ignorePathInfoSet);
					csTask.setCachesMap(cachesMap);
					addJobs.add(csTask);
				}

				if ((scanOptions & 8) > 0)
				{
					// 残留文件垃圾
					ResidualScannerJob resTask = new ResidualScannerJob(appContext);
					resTask.setSearchPathList(searchPathList);
					resTask.setIgnorePathInfo(ignorePathInfoSet);
					resTask.setCachesMap(cachesMap);
					resTask.setResidualMap(residualMap);
					addJobs.add(resTask);
				}

				if ((scanOptions & 0x10) > 0)
				{
					MemoryScanJob mgTask = new MemoryScanJob(appContext);
					addJobs.add(mgTask);
				}

				// Stopping the old jobs, bumping the version and registering the new jobs all
				// happen under jobsLock, which the finish-event handler also holds, so a finish
				// event sees either the old jobs with the old version or the new ones with the new
				// version.
				synchronized (jobsLock)
				{
					beforeScanStart();

					// Replaced only after beforeScanStart, so its onScanInterrupted call reaches
					// the previous scan's listener.
					JunkManager.this.listener = listener;

					runningJobs.clear();
					for (BaseScanJob job : addJobs)
					{
						runningJobs.put(job.jobType(), job);
						// Stamped with the version beforeScanStart just made current; the handlers
						// ignore events whose version differs.
						job.setVersion(scanVersion);
						job.start();
					}

					afterScanStart();
				}

				Logger.d("junk_clean_jar", "startScan end");

			}
		});
	}
	
	private void resetSectionFlags()
	{
		sectionDone.put(1, false);
		sectionDone.put(2, false);
		sectionDone.put(5, false);
		sectionDone.put(3, false);
		sectionDone.put(4, false);
	}
	
	private void resetSectionSizes()
	{
		synchronized (sizesLock)
		{
			sectionSizes.put(1, 0L);
			sectionSizes.put(2, 0L);
			sectionSizes.put(5, 0L);
			sectionSizes.put(3, 0L);
			sectionSizes.put(4, 0L);
		}
	}

	/**
	 * Unlike resetSectionSizes, zeroes only the keys already present, so the five seeded keys
	 * remain the whole key set.
	 */
	private void clearSectionSizes()
	{
		synchronized (sizesLock)
		{
			for (int i = 0; i < sectionSizes.size(); i++)
			{
				int k = sectionSizes.keyAt(i);
				sectionSizes.put(k, 0L);
			}
		}
	}

	private void putSectionSize(int section, long size)
	{
		synchronized (sizesLock)
		{
			sectionSizes.put(section, size);
		}
	}

	/**
	 * Called from handlers on EventBus background threads; sizesLock makes the read, add and write
	 * of the section total and totalJunk one step, and the same thread re-enters it in
	 * putSectionSize. Example: section 5 at 300 plus 200 becomes 500, and totalJunk grows by 200.
	 */
	private void addSectionSize(int section, long size)
	{
		synchronized (sizesLock)
		{
			totalJunk += size;
			long sectionSize = getSectionJunkSize(section);
			putSectionSize(section, sectionSize + size);
		}
	}

	/**
	 * Unboxes the stored Long, so section must be one of the seeded types 1 to 5.
	 */
	public long getSectionJunkSize(final int section)
	{		
		return sectionSizes.get(section);
	}
	
	/**
	 * Returns a shallow copy of one section's items, taken under sectionsLock, so the caller can
	 * iterate while scan events keep adding to the live list; the item objects are shared. Before
	 * the first scan, with sections still null, the result is empty.
	 */
	public List<CheckableItem<JunkContent>> getSectionJunkData(final int section)
	{
		synchronized (sectionsLock)
		{
			if (sections != null)
			{
				int listIndex = toListIndex(section);

				List<CheckableItem<JunkContent>> checkableSectionData = sections.get(listIndex).getItems();

				// Collections.copy needs a destination at least as long as the source, hence a
				// list pre-filled with that many nulls.
				ArrayList<CheckableItem<JunkContent>> clonedCheckableSectionData = new ArrayList<CheckableItem<JunkContent>>(Arrays.<CheckableItem<JunkContent>>asList(new CheckableItem[checkableSectionData.size()]));

				Collections.copy(clonedCheckableSectionData, checkableSectionData);

				return clonedCheckableSectionData;
			}
			else
			{
				return new ArrayList<CheckableItem<JunkContent>>();
			}
		}
	}
	
	private void resetSections()
	{
		createSections();
	}
	
	/**
	 * Builds a new list on each call, so the previous scan's items are dropped while copies taken
	 * earlier keep them. Every section starts checked with size 0, and all but the last, at index
	 * 4, start open.
	 */
	private void createSections()
	{
		synchronized (sectionsLock)
		{
			sections = new ArrayList<JunkSection>();

			int index = 0;

			JunkSection cacheJunk = new JunkSection();
			SectionContent cacheJunkCnt = new SectionContent();
			cacheJunkCnt.titleRes = JunkResourceIds.StringIds.junk_cache_junk;
			cacheJunkCnt.size = 0L;
			cacheJunk.setContent(cacheJunkCnt);
			cacheJunk.setCheckStatus(true);
			cacheJunk.open();
			sections.add(index++, cacheJunk);
			
			JunkSection appJunk = new JunkSection();
			SectionContent appJunkCnt = new SectionContent();
			appJunkCnt.titleRes = JunkResourceIds.StringIds.junk_obsolete_apks;
			appJunkCnt.size = 0L;
			appJunk.setContent(appJunkCnt);
			appJunk.setCheckStatus(true);
			appJunk.open();
			sections.add(index++, appJunk);
			
			JunkSection residualJunk = new JunkSection();
			SectionContent residualJunkCnt = new SectionContent();
			residualJunkCnt.titleRes = JunkResourceIds.StringIds.junk_redisual_junk_files;
			residualJunkCnt.size = 0L;
			residualJunk.setContent(residualJunkCnt);
			residualJunk.setCheckStatus(true);
			residualJunk.open();
			sections.add(index++, residualJunk);

			JunkSection adCacheJunk = new JunkSection();
			SectionContent adCacheJunkCnt = new SectionContent();
			adCacheJunkCnt.titleRes = JunkResourceIds.StringIds.junk_ad_cache;
			adCacheJunkCnt.size = 0L;
			adCacheJunk.setContent(adCacheJunkCnt);
			adCacheJunk.setCheckStatus(true);
			adCacheJunk.open();
			sections.add(index++, adCacheJunk);
			
			JunkSection memoryJunk = new JunkSection();
			SectionContent memoryJunkCnt = new SectionContent();
			memoryJunkCnt.titleRes = JunkResourceIds.StringIds.junk_memory_boost;
			memoryJunkCnt.size = 0L;
			memoryJunk.setContent(memoryJunkCnt);
			memoryJunk.setCheckStatus(true);
			memoryJunk.close();
			sections.add(index++, memoryJunk);
		}
	}
	
	public Set<String> getLeftScanPathList() {
		return leftScanPathList;
	}

	private void resetEndedSections()
	{
		synchronized (endedSections)
		{
			endedSections.put(1, false);
			endedSections.put(2, false);
			endedSections.put(5, false);
			endedSections.put(3, false);
			endedSections.put(4, false);
		}
	}
	
	/**
	 * Keeps the keys and only clears the flags, so each section can report its end again in the
	 * new scan.
	 */
	private void clearEndedSections()
	{
		synchronized (endedSections)
		{
			for (int i = 0; i < endedSections.size(); i++)
			{
				int k = endedSections.keyAt(i);
				endedSections.put(k, false);
			}
		}
	}

	/**
	 * Called by startScan under jobsLock. The version is bumped first, so events from the jobs
	 * stopped below already fail the version check. onScanInterrupted is called on this thread,
	 * not posted, with the new version; if the previous scan had ended, its listener was cleared
	 * and nothing is sent.
	 */
	public void beforeScanStart()
	{
		scanVersion++;
		Logger.d("junk_clean_jar", "beforeScanStart: " + scanVersion);

		totalJunk = 0;

		clearSectionSizes();
		resetSections();
		clearEndedSections();	
		
		if (listener != null)
			listener.onScanInterrupted(scanVersion);
		
		// Old jobs are asked to stop before startScan clears runningJobs and fills it with the new
		// ones.
		for (int i = 0; i < runningJobs.size(); i++)
		{
			BaseScanJob job = runningJobs.get(runningJobs.keyAt(i));
			job.stopJob();
		}
	}
	
	public void afterScanStart()
	{
		if (listener != null)
		{
			ExecutorHelper.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onScanStart(scanVersion);
				}
			});
		}
		
		Logger.d("junk_clean_jar", "afterScanStart");
	}
	
	/**
	 * Reports a section's end at most once per scan: the flag is set right after posting, and only
	 * clearEndedSections resets it. Callers hold jobsLock, which keeps the check and the set
	 * together.
	 */
	private void notifySectionEnd(final int section)
	{		
		Boolean isSended = endedSections.get(section);
		
		if (!isSended)
		{			
			if (listener != null)
			{
				// The scan's own version goes with the notice, so a newer scan's listener drops it.
				final int version = scanVersion;
				ExecutorHelper.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onScanSectionEnd(version, section);
					}
				});
			}
			
			endedSections.put(section, true);
		}
	}
	
	
	/**
	 * Decides which sections are complete from the job types still registered: section 1 needs job
	 * 1 gone, section 5 job 3, sections 3 and 4 jobs 1 and 4, and section 2 jobs 1, 2 and 4. A
	 * type never started counts as gone, so in a scan with only job 1, its finish ends all five
	 * sections in the order 1, 5, 3, 4, 2.
	 */
	private void notifyEndedSections()
	{
		synchronized (jobsLock)
		{	
			if (runningJobs.get(1) == null)
			{
				notifySectionEnd(1);
			}
			
			if (runningJobs.get(3) == null)
			{
				notifySectionEnd(5);
			}
			
			if (runningJobs.get(1) == null && runningJobs.get(4) == null)
			{
				notifySectionEnd(3);
				notifySectionEnd(4);
			}
			
			if (runningJobs.get(1) == null && runningJobs.get(2) == null 
				&& runningJobs.get(4) == null)
			{
				notifySectionEnd(2);
			}
		}
	}
		
 
	/**
	 * Called directly rather than posted, since EventBus delivers onEventMainThread on the main
	 * thread.
	 */
	public void onEventMainThread(final ScannedPathEvent event)
	{
		if (listener != null)
			listener.onSucScanOnePath(scanVersion, event.path);
	}

	
	/**
	 * EventBus runs onEventAsync on background threads, so finish events can arrive at once;
	 * jobsLock handles them one at a time.
	 */
	public void onEventAsync(final JobFinishedEvent event)
	{
		synchronized (jobsLock)
		{
			// Events from a scan that has since been replaced carry an older version and are
			// dropped here, under the lock that a new scan registers its jobs under. The job check
			// makes a repeated finish event for the same job a no-op, so it cannot fire onScanEnd
			// twice.
			if (event.version == scanVersion && runningJobs.get(event.jobType) != null)
			{
				// Removed before notifyEndedSections so the sections that depend on this job count
				// it as done.
				runningJobs.remove(event.jobType);	
				
				//通知分区结束
				notifyEndedSections();
				
				// Only the event that empties runningJobs posts the end, and only when a listener
				// was given; without one the end callback is never posted and scanning stays true.
				if (runningJobs.size() == 0 && listener != null)
				{
					// Captured now so the callback can tell whether another scan began before it
					// ran.
					final int version = scanVersion;

					ExecutorHelper.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{							
							// The end is told, the listener cleared and scanning reset only if no
							// newer scan started while this runnable waited for the UI thread.
							if (listener != null && version == scanVersion)
								listener.onScanEnd(version);
							
							if (version == scanVersion) {
								listener = null;
								
								scanning.set(false);
					        }
						}
					});
				}  
			}
		
		}
	}
	
	/**
	 * Runs on EventBus background threads; items are dispatched by jobType, and unknown types are
	 * ignored. The version is checked once on entry and is not held under any lock while the item
	 * is added.
	 */
	public void onEventAsync(final ScanItemEvent event)
	{
		if (event.version != scanVersion)
			return;
		
		JunkContent content = event.getMessage();
		
		switch (content.jobType)
		{
		case 1:
		{
			handleCacheJunk(content);
			break;
		}
		case 2:
		{
			handleAppJunk(content);
			break;
		}
		case 4:
		{
			handleResidualJunk(content);
			break;
		}
		case 5:
		{
			// Items from the apk job whose path lies in the Android/data folder of an installed
			// package are dropped before reaching a section.
			if(null != event.getMessage().path && isAndroidDataLeftover(event.getMessage().path)){
				return;
			} 
			handleApkJunk(content);
			break;
		}
		case 10:
		{
			handleAdJunk(content);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 通知界面某个分类的垃圾数据已更新
	 * @param jobType
	 */
	private void notifyJunkUpdate(int jobType)
	{
		// Listeners get section types, not job types: job 4 is reported as section 5, job 5 as 3,
		// and job 10 as 4.
		final int section = jobTypeToSection(jobType);		
	
		if (listener != null)
		{
			ExecutorHelper.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked again here because the scan's end callback may clear listener before
					// this one runs.
					if (listener != null)
						listener.onJunkDataUpdate(scanVersion, section);
				}
			});
		}
	}
	
	// {缓存垃圾处理}
	
	private void addCacheJunk(JunkContent content)
	{
		// Cache items keep the checked state the job gave them, unchecked ones included, and their
		// size counts toward section 1 only if the item found its list.
		ContentItem item = new ContentItem();
		item.setContent(content);
		item.setCheckStatus(content.checked);

		if (addToSection(item))
		{
			addSectionSize(1, content.size);
		}
	}
	
	// 收集系统内置垃圾
	private void handleCacheJunk(final JunkContent item)
	{
		addCacheJunk(item);
		
		notifyJunkUpdate(item.jobType);
	}
	
	
	// {应用残留处理}

	private void addAppJunk(JunkContent content)
	{
		// 未选中状态的垃圾目前不用扫描，在这里直接过滤掉
		if (content.checked)
		{
			// 判断是包含多个分组明细列表的数据还是一个详情列表

			if (content.itemType == 2)
			{
				// A single entry goes to list 0, the list sectionIndex gives for job type 2.
				ContentItem item = new ContentItem();
				item.setContent(content);
				item.setCheckStatus(true);

				if (sections != null && sections.size() > 0)
				{
					// System cache, junkType 1 or 7, is renamed and inserted at position 0 so it
					// heads the list.
					if (content.junkType == 1 || content.junkType == 7)
					{
						// 系统缓存
						content.name = appContext.getString(JunkResourceIds.StringIds.junk_system_cache);
						content.displayName = appContext.getString(JunkResourceIds.StringIds.junk_system_cache);
						insertToSection(item, 0);
					} else if (content.junkType == 41)
					{
						// Custom-scan items, junkType 41, go right after a system cache entry if
						// one heads the list, else to the front. Example: [cache(1), X] becomes
						// [cache(1), custom, X], [X] becomes [custom, X], and an empty list simply
						// gets the item.
						if (sections.get(0).getItems().size() == 0)
						{
							content.name = appContext.getString(JunkResourceIds.StringIds.junk_customscan_title);
							content.displayName = appContext.getString(JunkResourceIds.StringIds.junk_customscan_title);
							addToSection(item);
						} else
						{
							if (sections.get(0).getItems().get(0).getContent().junkType == 1 || sections.get(0).getItems().get(0).getContent().junkType == 7)
							{
								content.name = appContext.getString(JunkResourceIds.StringIds.junk_customscan_title);
								content.displayName = appContext.getString(JunkResourceIds.StringIds.junk_customscan_title);
								insertToSection(item, 1);
							} else
							{
								content.name = appContext.getString(JunkResourceIds.StringIds.junk_customscan_title);
								content.displayName = appContext.getString(JunkResourceIds.StringIds.junk_customscan_title);
								insertToSection(item, 0);
							}
						}

					} else
						addToSection(item);
				}
			} else
			{
				// Other item types become expandable entries; only for junkType 1 is the entry
				// renamed and given one child per SubItem through toSubItem, and for other junk
				// types it is added with no children here.
				ExpandableItem item = new ExpandableItem();
				
				if (content.junkType == 1)
				{
					// 系统缓存
					content.displayName = appContext.getString(JunkResourceIds.StringIds.junk_system_cache);
					content.name = appContext.getString(JunkResourceIds.StringIds.junk_system_cache);

					for (SubItem subitem : content.subItems)
					{
						item.add(toSubItem(subitem));
					}
				}

				item.setContent(content);
				item.setCheckStatus(true);// 默认全选
				addToSection(item);
			}

			// Counted toward section 2 even when sections is null or empty and no entry was added.
			addSectionSize(2, content.size);
		}
	}

	private void handleAppJunk(final JunkContent content)
	{
		addAppJunk(content);
		
		notifyJunkUpdate(content.jobType);
	}
	
	// {残留垃圾处理}
	private void addResidualJunk(JunkContent content)
	{
		// Only checked residual items are kept, and only once list 4 exists.
		if (content.checked)
		{
			ContentItem item = new ContentItem();
			item.setContent(content);
			item.setCheckStatus(true);
			
			if (sections != null && sections.size() > 4)
			{
				List<CheckableItem<JunkContent>> items = sections.get(4).items;
				boolean hasEqual = false;
				// Items are merged by name: a match takes the new size instead of a new entry, and
				// the list's header content grows by the same amount. Example: "x" at 100 bytes
				// plus a new "x" of 50 leaves one "x" at 150.
				for (CheckableItem<JunkContent> localItem : items)
				{
					if (localItem.getContent().name.equals(content.name))
					{
						localItem.getContent().size += content.size;
						hasEqual = true;
					}
				}
				if (!hasEqual)
				{
					// onTop items go to the front of the list; others are appended.
					if (item.getContent().onTop)
						insertToSection(item, 0);
					else
						addToSection(item);
				}else
				{
					sections.get(4).getContent().size += content.size;
				}
					
			
				// Section 5 grows by the item's size whether it merged or was added.
				addSectionSize(5, content.size);
			}
		}
	}
	
	// 收集残留垃圾
	private void handleResidualJunk(JunkContent junk)
	{
		addResidualJunk(junk);

		notifyJunkUpdate(junk.jobType);
	}

	// {残留文件垃圾处理}
	private void addApkJunk(JunkContent content)
	{
		// Each apk item starts checked with a one-element path list holding its own path, and its
		// size counts only if it found its list.
		PathListItem item = new PathListItem();
		item.setContent(content);

		item.setCheckStatus(true);
		// 文件路径列表
		item.getPathList().add(content.path);

		if (addToSection(item))
		{
			addSectionSize(3, content.size);
		}
	}

	// 收集残留文件垃圾
	private void handleApkJunk(JunkContent item)
	{
		addApkJunk(item);

		notifyJunkUpdate(item.jobType);
	}

	// {广告残留处理}
	
	private void addAdJunk(JunkContent item)
	{
		// 未选中状态的垃圾目前不用扫描，在这里直接过滤掉
		if (item.checked)
		{
			// 判断是包含多个分组明细列表的数据还是一个详情列表

			if (item.itemType == 2)
			{
				// Only itemType 2 gets an entry; a checked ad item of another type, or one that
				// found no list, still adds its size to section 4.
				ContentItem aditem = new ContentItem();
				aditem.setContent(item);
				aditem.setCheckStatus(true);
				
				addToSection(aditem);
			}

			addSectionSize(4, item.size);
		}
	}
	
	// 收集广告残留垃圾
	private void handleAdJunk(JunkContent item)
	{
		addAdJunk(item);

		notifyJunkUpdate(item.jobType);
	}

	// 根据任务类型确定条目所属分类列表的下标
	private int sectionIndex(final CheckableItem<JunkContent> item) {
	    // Maps job type to list index: job 1 to 1, 4 to 4, 5 to 2, 10 to 3, and anything else, job
	    // 2 included, to 0. This must agree with toListIndex(jobTypeToSection(jobType)), or items
	    // would be filed in one list while getSectionJunkData reads another.
	    final int jobType = item.getContent().jobType;
	    int section;
	
	    switch (jobType)
	    {
	        case 1: {
	            section = 1;
	            break;
	        }
	        case 4: {
	            section =  4;
	            break;
	        }
	        case 5: {
	            section =  2;
	            break;
	        }
	        case 10: {
	            section =  3;
	            break;
	        }
	        default: {
	            section =  0;
	            break;
	        }
	    }
	
	    return section;
	}

    private boolean addToSection(final CheckableItem item)
    {
        int index = sectionIndex(item);
        synchronized (sectionsLock)
        {
            // False when no scan has created the sections yet or the index is out of range;
            // callers that count size only on true then skip it too.
            if (sections != null && sections.size() > index)
            {
                // The exact-class test selects the JunkSection.add overload that takes an
                // ExpandableItem; a subclass of ExpandableItem would go to the general overload.
                if (item.getClass() == ExpandableItem.class)
                {
                    sections.get(index).add((ExpandableItem) item);
                }
                else
                    sections.get(index).add(item);

                return true;
            }
            else
                return false;
        }
    }

    private boolean insertToSection(final CheckableItem item, final int pos)
    {
        int index = sectionIndex(item);
        synchronized (sectionsLock)
        {
            if (sections != null && sections.size() > index)
            {
                sections.get(index).add(item, pos);

                return true;
            }
            else
                return false;
        }
    }

	
	/**
	 * Returns true when path lies under any search root's Android/data folder, in a folder that is
	 * a key of the installed-app map. Example: root /storage/emulated/0 and path
	 * /storage/emulated/0/Android/data/com.example/cache give folder com.example. The
	 * Android/data/ folder itself and any exception give false.
	 */
	private boolean isAndroidDataLeftover(String path){
		try
	 	{ 
			 // Search paths are read again on each call, which happens once per apk item.
			 List<String> searchPathList = PathUtils.getSearchPathList(appContext);

			 for(String rootDir : searchPathList)
			 {
			 	String androidDataDirPath = rootDir + "/Android/data/";
			 	if(path.startsWith(androidDataDirPath) && path.length() > androidDataDirPath.length() )
			 	{
			 		String leftPath = path.substring(androidDataDirPath.length());
			 		String packageFolder = "";
			 		
			 		// With no further slash the remainder is the folder name itself; in both cases
			 		// the key tested is the first path segment.
			 		if(leftPath.indexOf("/") == -1)
			 			packageFolder = leftPath;
			 		else
			 			packageFolder = leftPath.substring(0,leftPath.indexOf("/"));
			 		//判断包名是否被卸载
			 		AppEnvironment appEnvironment = EngineManager.getInstance(appContext);
			 		Map<String, String> installpackagemap = appEnvironment.getInstalledAppMap();
			 		//剩余的路径只包含一级表示，需要完全匹配包名
			 		if(leftPath.indexOf("/") == -1)
			 		{
			 			if(installpackagemap.containsKey(leftPath))
			 				return true;
			 		}else{
			 			//会有剩余路径
			 			
			 			if(installpackagemap.containsKey(packageFolder))
			 				return true;
			 		}
			 		
			 	}
			 	
			 }
			 return false;
		} catch (Exception e)
		{
			return false;
		}
	
			  
	 
	}
		
	/**
	 * Copies path, name and size into a group entry that always starts checked.
	 */
	private JunkContent.JunkGroup toSubItem(final SubItem from)
	{
		JunkContent.JunkGroup subItem = new JunkContent.JunkGroup();
		
		subItem.checked = true;
		subItem.path = from.path;
		subItem.name = from.name;
		subItem.size = from.size;
		
		return subItem;
	}
	
	/**
	 * Unregisters from EventBus when collected, which the static instance reference prevents while
	 * the singleton is reachable.
	 */
	@Override
	protected void finalize()
	{
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}
	

    /**
     * Job type to section type: 1 to 1, 2 to 2, 4 to 5, 5 to 3, 10 to 4, else 0. Section types key
     * sectionSizes and endedSections and are what the listener receives.
     */
    private int jobTypeToSection(int jobType)
    {
        int section;

        switch (jobType)
        {
            case 1:
            {
                section = 1;
                break;
            }
            case 2:
            {
                section = 2;
                break;
            }
            case 4:
            {
                section = 5;
                break;
            }
            case 5:
            {
                section = 3;
                break;
            }
            case 10:
            {
                section = 4;
                break;
            }
            default:
            {
                section = 0;
                break;
            }
        }

        return section;
    }

    /**
     * Section type to list index: 1 to 1, 3 to 2, 4 to 3, 5 to 4, else 0, so section 2 is list 0;
     * combined with jobTypeToSection, it gives the same index as sectionIndex for each handled job
     * type.
     */
    private int toListIndex(final int sectionType)
    {
        int listIndex; // sections index
        switch (sectionType)
        {
            case 1:
            {
                listIndex = 1;
                break;
            }
            case 3:
            {
                listIndex = 2;
                break;
            }
            case 4:
            {
                listIndex = 3;
                break;
            }
            case 5:
            {
                listIndex = 4;
                break;
            }
            default:
            {
                listIndex = 0;
                break;
            }
        }

        return listIndex;
    }
}
