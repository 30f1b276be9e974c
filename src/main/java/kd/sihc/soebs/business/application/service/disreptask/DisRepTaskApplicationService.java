/*
 * Manages distribution and report solutions and the tasks created from them. Publishing builds one
 * task per execution-unit row and submits them through the "solutionpush" operation. Finishing and
 * stopping load tasks by their "solution" field, change their statuses and run the "finish" or
 * "stop" operations. Reporting marks tasks reported and, under a per-solution distributed lock,
 * sets the solution to status C once no other task of it is still in status A or C; repulsing
 * saves reject records and resets solutions to status B. The task, reject-record and solution
 * entity numbers all come from the group row returned by DisRepGroupDomainService, and the arrays
 * passed in are changed in place.
 */
package kd.sihc.soebs.business.application.service.disreptask;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.disreptask.DisRepGroupDomainService;
import kd.sihc.soebs.common.constants.disreptask.DisRepSolutionConstants;

/**
 * @Description : 分配表任务服务类
 */

public class DisRepTaskApplicationService implements DisRepSolutionConstants {


	private static final Log LOG = LogFactory.getLog(DisRepTaskApplicationService.class);

	/**
	 * 方案下发，生成对应的下发任物
	 * @param solutions 方案列表
	 * @return List<DynamicObject> 任务列表
	 */
	public List<DynamicObject> publishSolution(DynamicObject[] solutions) {

        // The 16 is only an initial capacity; an empty list is returned when there are no
        // solutions, no group or no task entity number, and null only when the operation fails.
        List<DynamicObject> disRepTasks = Lists.newArrayListWithCapacity(16);

		if (solutions.length > 0) {
			// The group is looked up once from the first solution's entity name, so every solution
			// in the array is handled as that one type.
			String objType = solutions[0].getDynamicObjectType().getName();

			DynamicObject group = DisRepGroupDomainService.queryDisRepGroup(objType);
			if (group != null) {
				String disreptaskPageNumber = group.getString("disreptask");
				if (HRStringUtils.isEmpty(disreptaskPageNumber)) {
					return disRepTasks;
				}
				HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);
				// One id is generated per solution up front, but an id is used only by a solution
				// whose own id is still 0.
				long[] ids = ORM.create().genLongIds(objType, solutions.length);

				// tag keeps the index into ids in step with the loop.
				int tag = 0;
				for (DynamicObject solution : solutions) {
					long solutionId = ids[tag];
					tag++;
					long id = solution.getLong("id");
					// For example, a new solution with id 0 takes ids[tag] and stores it on
					// itself, so its tasks and the saved solution share that id; a solution with
					// id 12 keeps 12, and its generated id goes unused.
					if (id == 0) {
						solution.set("id", solutionId);
					} else {
						solutionId = id;
					}
					// Status B is set in memory before the operation runs, so it stays on the
					// passed objects even when the operation fails.
					solution.set("status", "B");
					generateDisRepTask(solution, taskHelper, solutionId, disRepTasks);
				}

				// 单据操作处理
				OperateOption operateOption = OperateOption.create();
                // The solutions, now carrying their ids and status B, travel with the task
                // operation as a Base64 variable.
                operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(solutions));
				OperationResult operationResult = OperationServiceHelper
						.executeOperate("solutionpush", disreptaskPageNumber,
								disRepTasks.toArray(new DynamicObject[0]), operateOption);
				// Returning null rather than the list lets callers tell a failed operation from a
				// case where no tasks were made.
				if (!operationResult.isSuccess()) {
					LOG.error(operationResult.getMessage());
					return null;
				}
			}
		}

		return disRepTasks;
	}

	/**
	 * 方案完成动作
	 * @param solutions 方案列表
	 * @param stopReason 终止原因
	 */
	public List<DynamicObject> finishSolutions(DynamicObject[] solutions,String stopReason) {

        List<DynamicObject> disRepTasks = Lists.newArrayListWithCapacity(16);
		if (solutions.length > 0) {
			String objType = solutions[0].getDynamicObjectType().getName();

			for (DynamicObject solution : solutions) {
				// The status is set before the group lookup, so the passed solutions carry D even
				// when no tasks are found or processed.
				solution.set("status", "D"); // 方案完成状态
			}

			// 获取对应的任务单
			DynamicObject group = DisRepGroupDomainService.queryDisRepGroup(objType);

			if (group != null) {
				String disreptaskPageNumber = group.getString("disreptask");
				if (HRStringUtils.isEmpty(disreptaskPageNumber)) {
					return disRepTasks;
				}
				HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);

				// A solution whose id is still 0 matches no task here.
				List<Long> solutionIds = Arrays.stream(solutions).map(item -> item.getLong("id"))
						.collect(Collectors.toList());
				// solution字段获取关联的单据
				QFilter idFilters = new QFilter("solution", "in", solutionIds);
				// 未上报、已打回、已上报的
				QFilter statusFilter = new QFilter("taskstatus", "in",
						new String[] { "A", "C", "B" });
				// Only tasks in status A, C or B are loaded; tasks in any other status, such as E,
				// are left unchanged and are not returned.
				DynamicObject[] tasks = taskHelper.loadDynamicObjectArray(new QFilter[] { idFilters, statusFilter });
				// One timestamp is shared by every stopped task in this call.
				Date date=new Date();
				// 执行完成以及终止操作，注意源于不同的状态采取不同的动作
                List<DynamicObject> finishTasks = Lists.newArrayListWithCapacity(16);
                List<DynamicObject> stopTasks = Lists.newArrayListWithCapacity(16);
				for (DynamicObject task : tasks) {
					String taskStatus = task.getString("taskstatus");
					// A task in status B becomes F with bill status C and is finished; a task in A
					// or C becomes D with bill status H and records the reason and time.
					if (HRStringUtils.equals("B", taskStatus)) {
						// 已上报的执行完成操作
						task.set("taskstatus", "F");
						task.set("billstatus", "C");
						finishTasks.add(task);
					} else {
						// 其他状态执行强制终止
						task.set("taskstatus", "D");
						task.set("billstatus", "H");
						task.set("stopreason", stopReason);
						task.set("stoptime", date);
						stopTasks.add(task);
					}
				}

                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(solutions));
                // Both operations are executed before either result is checked, so a null return
                // does not mean that neither one ran; the stop result is checked first.
                OperationResult operationResult = OperationServiceHelper
                        .executeOperate("finish", disreptaskPageNumber, finishTasks.toArray(new DynamicObject[0]), operateOption);
                OperationResult stopResult = OperationServiceHelper
                        .executeOperate("stop",disreptaskPageNumber, stopTasks.toArray(new DynamicObject[0]), operateOption);
                if (!stopResult.isSuccess()) {
                    LOG.error(stopResult.getMessage());
                    return null;
                }

				if (!operationResult.isSuccess()) {
					LOG.error(operationResult.getMessage());
					return null;
				}
                // The returned list holds every loaded task, both finished and stopped.
                disRepTasks = Arrays.stream(tasks).collect(Collectors.toList());
			}
		}

		return disRepTasks;
	}

	/**
	 * 终止方案逻辑
	 * @param solutions 方案列表
	 * @param stopReason 终止原因
	 */
	public List<DynamicObject> stopSolutions(DynamicObject[] solutions,String stopReason) {
        List<DynamicObject> disRepTasks = Lists.newArrayListWithCapacity(16);
        if (solutions.length > 0) {
            String objType = solutions[0].getDynamicObjectType().getName();

            // 方案设置为终止
            for (DynamicObject solution : solutions) {
                // Solutions are set to E even when no group or task entity number is found.
                solution.set("status", "E"); // 终止状态
            }

            // 同步终止相应的任务单
            DynamicObject group = DisRepGroupDomainService.queryDisRepGroup(objType);

            if (group != null) {
                String disreptaskPageNumber = group.getString("disreptask");
                if (HRStringUtils.isEmpty(disreptaskPageNumber)) {
                    return disRepTasks;
                }
                HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);

                List<Long> solutionIds = Arrays.stream(solutions).map(item -> item.getLong("id")).collect(Collectors.toList());
                // solution字段获取关联的单据
                QFilter idFilters = new QFilter("solution", "in", solutionIds);
                // Unlike finishSolutions there is no status filter, so every task of these
                // solutions, whatever its current status, is set to D here.
                DynamicObject[] tasks = taskHelper.loadDynamicObjectArray(new QFilter[] { idFilters });

                // 执行终止操作
                Date date=new Date();
                for (DynamicObject task : tasks) {
                    task.set("taskstatus", "D");  // 任务全部置为终止
					task.set("billstatus", "H");
                    task.set("stopreason", stopReason);
					task.set("stoptime", date);
                }
                // 单据操作处理
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(solutions));
                OperationResult operationResult = OperationServiceHelper
                        .executeOperate("stop",disreptaskPageNumber, tasks, operateOption);
                if (!operationResult.isSuccess()) {
                    LOG.error(operationResult.getMessage());
                    return null;
                }
                disRepTasks = Arrays.stream(tasks).collect(Collectors.toList());
            }
        }

		return disRepTasks;
	}

	/**
	 * 上报任务
	 * @param tasks 待上报的任务
	 */
	public void reportTask(DynamicObject[] tasks) {
		if (tasks.length > 0) {
			for (DynamicObject task : tasks) {
				// Statuses are only set in memory here and are not saved by this method.
				task.set("taskstatus", "B");
				task.set("billstatus", "C");
			}

			// 用于判断方案下的任务信息变更
			List<Long> solutionIds = Arrays.stream(tasks).map(item -> item.getLong("solution")).collect(Collectors.toList());

			// The reported tasks are excluded from the pending query because their new status B
			// has not been saved and the stored rows may still show A or C.
			List<Long> taskIds = Arrays.stream(tasks).map(item -> item.getLong("id")).collect(Collectors.toList());
			String entityName = tasks[0].getDynamicObjectType().getName();
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
			// The group is found from the task entity, which supplies the solution entity number
			// further down.
			DynamicObject group = DisRepGroupDomainService.queryDisRepGroupByTask(entityName);
			for (Long solutionId : solutionIds) {
				// 加锁，避免并发下状态存在异常
				String lockKey = entityName + solutionId;
				IAppCache reportTask = AppCache.get("reportTask");
				DLock dLock = DLock.create(lockKey);
				// The lock is waited for up to 30000 ms; if it is not obtained, that solution is
				// skipped without a log entry or an error.
				if (dLock.tryLock(30 * 1000)) {
					LOG.info("DisRepTaskApplicationService.reportTask lockKey is {}", lockKey);
					LOG.info("DisRepTaskApplicationService.reportTask dLock.getLock");
					try {
						// When another report on the same key was stamped under 5 seconds ago,
						// this thread waits 3 seconds before it queries.
						boolean recentlyReported = checkTime(reportTask, lockKey);
						if (recentlyReported) {
							Thread.sleep(3000L);
						}
						setTime(reportTask, lockKey);
						LOG.info("DisRepTaskApplicationService.reportTask setTime");
						QFilter solutionIdFilter = new QFilter("solution", "=", solutionId);
						QFilter taskIdFilter = new QFilter("id", "not in", taskIds);
						QFilter statusFilter = new QFilter("taskstatus", "in",
								new String[] { "C", "A" });
						// 会出现重复的数据内容
						DynamicObject[] results = serviceHelper.query("solution",
								new QFilter[] { solutionIdFilter, taskIdFilter, statusFilter });
						// 查看所有任务是否已上报
						List<Long> notFinishIds = Arrays.stream(results).map(result -> result.getLong("solution"))
								.collect(Collectors.toList());

						// For example, solution 100 has tasks 1, 2 and 3; if tasks 1 and 2 are
						// reported while task 3 is still A, task 3's row is returned and the
						// solution keeps its status.
						if (!notFinishIds.contains(solutionId) && group != null) {
							String solutionEntityNumber = group.getString("disrepsolution");
							HRBaseServiceHelper solutionServiceHelper = new HRBaseServiceHelper(solutionEntityNumber);
							QFilter idFilter = new QFilter("id", "=", solutionId);
							DynamicObject[] solutions = solutionServiceHelper
									.loadDynamicObjectArray(new QFilter[] { idFilter });
							// 设置为完成状态，并存储到数据库中
							for (DynamicObject solution : solutions) {
								solution.set("status", "C");
							}
							// The solution is written with a direct save rather than through an
							// operation.
							solutionServiceHelper.save(solutions);
						}
					} catch (Exception exception) {
						LOG.error("AbstractActivityBillCommonService.assembleActivityBill error:", exception);
					} finally {
						LOG.info("AbstractActivityBillCommonService.assembleActivityBill dLock.unlock");
						// Unlocking and closing in finally frees the lock even after an exception.
						dLock.unlock();
						dLock.close();
					}
				}
			}
		}

	}

	/**
	 * The current time in milliseconds is stored as a string under the lock key for checkTime to
	 * read later.
	 */
	private void setTime(IAppCache reportTask, String lockKey) {
		Date date = new Date();
		reportTask.put(lockKey, String.valueOf(date.getTime()));
	}

	/**
	 * Returns true only when a stamp exists and is under 5000 ms old; for example, a stamp of 1000
	 * with the time now at 4500 gives 3500, which is true, and a missing or empty stamp gives
	 * false.
	 */
	private boolean checkTime(IAppCache reportTask, String lockKey) {
		String s = reportTask.get(lockKey, String.class);
		if (HRStringUtils.isNotEmpty(s)) {
			long errorTime = Long.parseLong(s);
			Date date = new Date();
			long time = date.getTime();
			return time - errorTime < 5000;
		}
		return false;
	}

	/**
	 * 终止任务和工作流
	 * @param tasks 被终止的任务列表
	 */
	public static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool(
			"stopTaskWorkFlow",
			Runtime.getRuntime().availableProcessors() + 1);
	/**
	 * The method returns at once; on a pool thread each task's process instance is looked up by
	 * its id as a string and the entity name, and it is aborted if one exists. Errors on that
	 * thread are not reported back to the caller.
	 */
	public void stopTaskWorkFlow(DynamicObject[] tasks) {
		if (tasks.length > 0) {
			String entityName = tasks[0].getDynamicObjectType().getName();
			THREAD_POOL.execute(
					() -> {
						for (DynamicObject task : tasks) {
							Long insId=WorkflowServiceHelper.getProInsIdByBusinessKeyAndEntityNumber(task.getString("id"),entityName);
							if(insId!=null) {
								WorkflowServiceHelper.abortProcessInstance(insId);
							}
						}
					});
		}
	}

	/**
	 * 打回任务，需要保存打回相关信息
	 * @param tasks 被打回的任务行
	 */
	public List<DynamicObject> repulseTask(DynamicObject[] tasks, String rejectReason) {
        // The list is sized to the task count and is returned empty when there is no group or no
        // reject-record entity number.
        List<DynamicObject> records =
                Lists.newArrayListWithCapacity(tasks.length);

		if (tasks.length > 0) {

			String entityName = tasks[0].getDynamicObjectType().getName();

			// 任务状态置为已打回
			for (DynamicObject task : tasks) {
				// Tasks become C with bill status F in memory; this method does not save the tasks
				// themselves.
				task.set("taskstatus", "C");
				task.set("billstatus", "F");
				task.set("rejectreason", rejectReason);
			}

			// 保存打回记录
			DynamicObject group = DisRepGroupDomainService.queryDisRepGroupByTask(entityName);

			if (group != null) {
				String rejectRecordNumber = group.getString("rejectrecord");
				// Without a reject-record entity no records are built, but the solutions below are
				// still reset to B.
				if(HRStringUtils.isNotEmpty(rejectRecordNumber)) {
					HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(rejectRecordNumber);
					// Every record in this call shares the current user and one timestamp.
					long currUserId = RequestContext.get().getCurrUserId();
					Date date = new Date();
					for (DynamicObject task : tasks) {
						DynamicObject record = serviceHelper.generateEmptyDynamicObject();
						record.set("taskid", task.getLong("id"));
						record.set("repulser",currUserId);
						record.set("repulsetime", date);
						record.set("rejectreason", rejectReason);
						records.add(record);
					}
					// 单据操作处理
					OperateOption operateOption = OperateOption.create();
                    // The repulsed tasks are serialized into the variable that the other methods
                    // use for solutions.
                    operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(tasks));
					OperationResult operationResult = OperationServiceHelper
							.executeOperate("save",rejectRecordNumber, records.toArray(new DynamicObject[0]), operateOption);
					// A failed save returns null before the solutions are changed.
					if (!operationResult.isSuccess()) {
						LOG.error(operationResult.getMessage());
						return null;
					}
				}
				// Each solution that owns a repulsed task is loaded and set back to B, then
				// written with a direct save.
				List<Long> solutionIds = Arrays.stream(tasks).map(item -> item.getLong("solution")).collect(Collectors.toList());
				String solutionEntityNumber = group.getString("disrepsolution");
				HRBaseServiceHelper solutionServiceHelper = new HRBaseServiceHelper(solutionEntityNumber);
				QFilter idFilter = new QFilter("id", "in", solutionIds);
				DynamicObject[] solutions = solutionServiceHelper.loadDynamicObjectArray(new QFilter[] { idFilter });
				// 方案变更为已下发状态
				for (DynamicObject solution : solutions) {
					solution.set("status", "B");
				}
				solutionServiceHelper.save(solutions);
			}
		}

		return records;

	}

	/**
	 * 生成任务信息
	 * @param solution  任务被分配的方案信息
	 * @param taskHelper 任务helper
	 * @param solutionId 方案的ID
	 * @param disRepTasks 生成的任务列表
	 */
	private void generateDisRepTask(DynamicObject solution, HRBaseServiceHelper taskHelper, long solutionId,
			List<DynamicObject> disRepTasks) {
		// The solution must have a start time, because before() is called on it.
		Date starttime = solution.getDate("starttime"); // 开始日期

		// 判断执行时间是否比当前时间小
		boolean before = starttime.before(new Date());

		// One task is made per execution-unit row, so a solution with no rows adds no task.
		DynamicObjectCollection exeunits = solution.getDynamicObjectCollection("exeunits"); // 执行单位集合
		for (DynamicObject exeunit : exeunits) {
			DynamicObject task = taskHelper.generateEmptyDynamicObject();
			task.set("name", solution.getString("name"));
			task.set("solution", solutionId);
			task.set("disunit", getFieldId(solution, "disunit"));
			// Each row holds its unit in fbasedataid, and the unit's id is stored on the task.
			task.set("exeunit", exeunit.getDynamicObject("fbasedataid").getLong("id"));
			task.set("desc", solution.getString("desc"));
			task.set("billstatus", "A");
			// A start time earlier than now gives A, meaning the task is open at once; for
			// example, a start of yesterday gives A, while a start of tomorrow gives E.
			if (before) {
				task.set("taskstatus", "A");// 任务状态为未上报
			} else {
				task.set("taskstatus", "E");// 任务状态为待发布
			}
			// The org id falls back to 0 when the field is empty, and its string form is passed to
			// the code rule.
			Long orgId = getFieldId(solution, "org");
			task.set("org", orgId);
			task.set("starttime", starttime);
			task.set("endtime", solution.getDate("endtime"));
			// 编码
			String number = CodeRuleServiceHelper.getNumber(taskHelper.getEntityName(), exeunit, String.valueOf(orgId));
			task.set("billno", number);

			// 入口调用，设置字段
			HRDynamicObjectUtils.copy(solution, task);
			disRepTasks.add(task);
		}

	}

	/**
	 * 获取关联基础资料
	 * 
	 * @param dyn 方案
	 * @param fieldKey 基础资料的key值
	 * @return Long
	 */
	private Long getFieldId(DynamicObject dyn, String fieldKey) {
		// A DynamicObject value gives its id and a Long gives itself; null or any other type, such
		// as an Integer 5, gives 0.
		Object obj = dyn.get(fieldKey);
		if (obj == null) {
			return 0L;
		}
		if (obj instanceof DynamicObject) {
			return ((DynamicObject) obj).getLong("id");
		} else if (obj instanceof Long) {
			return (Long) obj;
		}
		//查询获取信息不正常，返回0
		return 0L;
	}




}
