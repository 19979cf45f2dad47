/*
 * Builds a query for one bean type through chained calls, covering conditions, sorting, paging,
 * grouping, aliases and column filters, and keeps it all in mutable instance fields. Each
 * condition passes through where, which appends it to the last group in conditionGroupList and
 * tags it with the current connector set by and, or, andNew or orNew. Group aggregates fill
 * groupby, aggfun, groupAlias and groupByAggfunMap together, and groupSortby and having look
 * columns up in that map, so aggregates must be declared before them. The list, json, one, map and
 * value methods all go through listJson, while total sends its own body. Each packs the state into
 * an RPC body, posts it through the service's HTTP client and turns the JSON rows into beans of a
 * runtime subclass that carries the extra columns.
 */
package com.evvavio.feign.service.query;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvavio.exception.AppErrorException;
import com.evvavio.feign.model.QueryListRpcBody;
import com.evvavio.feign.model.QueryTotalRpcBody;
import com.evvavio.feign.service.FeignBaseService;
import com.evvavio.interfaces.IAndQueryWrapper;
import com.evvavio.interfaces.IOrQueryWrapper;
import com.evvavio.interfaces.IQueryWrapper;
import com.evvavio.model.BaseBean;
import com.evvavio.model.sql.AndAndConditionGroup;
import com.evvavio.model.sql.AndOrConditionGroup;
import com.evvavio.model.sql.BetweenCondition;
import com.evvavio.model.sql.ConditionGroup;
import com.evvavio.model.sql.EndsWithCondition;
import com.evvavio.model.sql.EqCondition;
import com.evvavio.model.sql.FindInSetCondition;
import com.evvavio.model.sql.GeCondition;
import com.evvavio.model.sql.GroupByCondition;
import com.evvavio.model.sql.GtCondition;
import com.evvavio.model.sql.InCondition;
import com.evvavio.model.sql.IsNotNullCondition;
import com.evvavio.model.sql.IsNullCondition;
import com.evvavio.model.sql.LeCondition;
import com.evvavio.model.sql.LeftJoinCondition;
import com.evvavio.model.sql.LikeCondition;
import com.evvavio.model.sql.LtCondition;
import com.evvavio.model.sql.NeCondition;
import com.evvavio.model.sql.NotBetweenCondition;
import com.evvavio.model.sql.NotInCondition;
import com.evvavio.model.sql.NotLikeCondition;
import com.evvavio.model.sql.OrOrConditionGroup;
import com.evvavio.model.sql.QueryFilter;
import com.evvavio.model.sql.StartsWithCondition;
import com.evvavio.model.sql.WhereCondition;
import com.evvavio.util.JsonUtil;
import com.evvavio.util.MapperUtil;
import com.evvavio.util.NameUtil;
import com.evvavio.util.ReflectUtil;
import com.evvavio.util.memory.MemoryClass;
import com.evvavio.util.sql.EvvavioBeanMetaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance collects state across calls and is not reset after a query, so a second query on
 * the same wrapper reuses everything set before, including paging and filters changed by earlier
 * terminal calls.
 */
public class FeignQueryWrapper<T extends BaseBean> implements IQueryWrapper<T> {

    /**
     * Supplies the bean class, the list and total URLs, the request headers and the HTTP client
     * used by every remote call.
     */
    private FeignBaseService<T> service;

    /**
     * The bean class is read from the service here and later used to resolve sort names and to
     * type extra result columns, so service must not be null.
     */
    public FeignQueryWrapper(FeignBaseService<T> service) {
        this.service = service;
        this.beanClass = service.getBeanClass();
    }




    /**
     * Creates the AND wrapper on first use, bound to this instance, and caches it so every later
     * call returns the same object.
     */
    public IAndQueryWrapper<T> AND(){
        if(null ==andWrapper){
            andWrapper = new FeignAndQueryWrapper<>(this);
        }
        return andWrapper;
    }

    /**
     * Same lazy caching as AND, for the OR wrapper.
     */
    public IOrQueryWrapper<T> OR(){
        if(null ==orWrapper){
            orWrapper = new FeignOrQueryWrapper<>(this);
        }
        return orWrapper;
    }

    private IAndQueryWrapper<T> andWrapper = null;
    private IOrQueryWrapper<T> orWrapper = null;


    /**
     * Changes only the connector that where copies onto later conditions; it does not open a new
     * group, unlike andNew.
     */
    @Override
    public FeignQueryWrapper<T> and() {
        ecs = "AND";
        return this;
    }
    @Override
    public FeignQueryWrapper<T> or() {
        ecs = "OR";
        return this;
    }

    /**
     * Grouping is applied first because having checks its field against groupby and group sorting
     * looks columns up in groupByAggfunMap, both of which groupby fills. Grouping runs only when
     * both groupby and aggfun are non-null.
     */
    @Override
    public FeignQueryWrapper<T> addGroupByCondition(GroupByCondition groupByCondition) {
        if (null != groupByCondition) {
            String[] groupby = groupByCondition.getGroupby();
            String[] aggfun = groupByCondition.getAggfun();
            if (null != groupby && null != aggfun) {
                groupby(groupby, aggfun);
            }
            List<WhereCondition> havings = groupByCondition.getHavings();
            if (null != havings) {
                for (WhereCondition condition: havings) {
                    having(condition);
                }
            }

            // Sort entries are passed through fiexdSortby and then split on their suffix. The ASC
            // or DESC text is removed before the group sort call, and entries ending in neither
            // are dropped.
            String[] sortby = groupByCondition.getSortby();
            if (null != sortby) {
                sortby = MapperUtil.fiexdSortby(beanClass, sortby);
                for (String s : sortby) {
                    if (s.endsWith("ASC")) {
                        s = s.replace("ASC", "").trim();
                        groupSortbyAsc(s);
                    } else if (s.endsWith("DESC")) {
                        s = s.replace("DESC", "").trim();
                        groupSortbyDesc(s);
                    }
                }
            }
        }
        return this;
    }



    /**
     * Appends the group exactly as given, so it is sent as a separate group and a later where
     * appends into it because it is now the last group; null is ignored.
     */
    @Override
    public FeignQueryWrapper<T> andConditionGroup(ConditionGroup andCondition) {
        if(null !=andCondition){
            if(conditionGroupList ==null){
                conditionGroupList = new ArrayList<>();
            }
            conditionGroupList.add(andCondition);
        }
        return this;
    }

    /**
     * Wraps the single condition in a new AND group instead of adding it to the current last
     * group, as where would. A following eq lands in this new group.
     */
    @Override
    public FeignQueryWrapper<T> andCondition(WhereCondition condition) {
        if(null !=condition){
            if(conditionGroupList ==null){
                conditionGroupList = new ArrayList<>();
            }
            ConditionGroup andCondition = new AndAndConditionGroup(condition);
            conditionGroupList.add(andCondition);
        }
        return this;
    }

    @Override
    public FeignQueryWrapper<T> andConditions(List<WhereCondition> conditions) {
        if(null !=conditions){
            if(conditionGroupList ==null){
                conditionGroupList = new ArrayList<>();
            }
            ConditionGroup andCondition = new AndAndConditionGroup(conditions);
            conditionGroupList.add(andCondition);
        }
        return this;
    }

    /**
     * Routing each element through andConditionGroup means null elements are skipped and a null
     * list adds nothing.
     */
    @Override
    public FeignQueryWrapper<T> andConditionGroupList(List<ConditionGroup> conditionList) {
        if(null !=conditionList){
            for (ConditionGroup group:conditionList){
                andConditionGroup(group);
            }
        }
        return this;
    }

    /**
     * These groups go to a separate list sent as its own body field; where never appends to them.
     */
    @Override
    public FeignQueryWrapper<T> orConditionGroup(ConditionGroup andCondition) {
        if(null !=andCondition){
            if(orConditionGroupList ==null){
                orConditionGroupList = new ArrayList<>();
            }
            orConditionGroupList.add(andCondition);
        }
        return this;
    }

    @Override
    public FeignQueryWrapper<T> orConditionGroupList(List<ConditionGroup> conditionList) {
        if(null !=conditionList){
            for (ConditionGroup group:conditionList){
                orConditionGroup(group);
            }
        }
        return this;
    }

    /**
     * Filters are merged, lazys replaced, and aliases copied one by one. Sort entries keep their
     * suffix here because sortbyAsc and sortbyDesc store a name that already ends in ASC or DESC
     * unchanged. Entries ending in neither are dropped.
     */
    @Override
    public FeignQueryWrapper<T> addQueryFilter(QueryFilter queryFilter) {
        if(null !=queryFilter){
            filters(queryFilter.getFilters());
            lazys(queryFilter.getLazys());


            Map<String, String> aliasMap = queryFilter.getAliasMap();
            if(null != aliasMap){
                for (String name :aliasMap.keySet()){
                    alias(name,aliasMap.get(name));
                }
            }
            String[] sortbyArray = queryFilter.getSortby();
            if (null != sortbyArray) {
                for (String s:sortbyArray){
                    // fiexdSortby maps the entry against the bean class before the suffix test
                    // below.
                    s = MapperUtil.fiexdSortby(beanClass, s);

                    if(s.endsWith("ASC")){
                        sortbyAsc(s);
                    }else if(s.endsWith("DESC")){
                        sortbyDesc(s);
                    }
                }
            }

            String[] ignores = queryFilter.getIgnores();
            if(null != ignores)ignores(ignores);

            String[] fixeds = queryFilter.getFixeds();
            if(null != fixeds)fixeds(fixeds);
        }
        return this;
    }

    /**
     * Creates the set even when called with nothing, which matters in listJson. A null set gets
     * group columns from scratch, while fixeds are added only when the set is non-empty.
     */
    @Override
    public FeignQueryWrapper<T> filters(String... filters) {
        if(null == this.filters){
            this.filters = new HashSet<>();
        }
        if(null != filters) {
            for (String i : filters) {
                this.filters.add(i);
            }
        }
        return this;
    }



    /**
     * Ignored names are not sent to the server; listJson removes them from each returned row, in
     * humpToUnderline form.
     */
    @Override
    public FeignQueryWrapper<T> ignores(String... ignores) {
        if(null == this.ignores){
            this.ignores = new HashSet<>();
        }
        if(null != ignores) {
            for (String i : ignores) {
                this.ignores.add(i);
            }
        }
        return this;
    }
    /**
     * Fixed names must be bean properties, since getDBeanClass looks each one up on the bean to
     * type an extra field. listJson adds them to a non-empty filter set.
     */
    @Override
    public FeignQueryWrapper<T> fixeds(String... fixeds) {
        if(null == this.fixeds){
            this.fixeds = new HashSet<>();
        }
        if(null != fixeds) {
            for (String i : fixeds) {
                this.fixeds.add(i);
            }
        }
        return this;
    }


    /**
     * Opens an empty AND group so later where calls fill it, and sets the connector to AND for
     * them.
     */
    @Override
    public FeignQueryWrapper<T> andNew() {
        if(conditionGroupList ==null){
            conditionGroupList = new ArrayList<>();
        }
        conditionGroupList.add(new AndAndConditionGroup());
        ecs = "AND";
        return this;
    }

    /**
     * Opens an empty OR group as the new last group and sets the connector to OR. The connector
     * stays OR for every later condition until and or andNew is called.
     */
    @Override
    public FeignQueryWrapper<T> orNew() {
        if(conditionGroupList ==null){
            conditionGroupList = new ArrayList<>();
        }
        conditionGroupList.add(new OrOrConditionGroup());
        ecs = "OR";
        return this;
    }

    @Override
    public FeignQueryWrapper<T> lastOr(WhereCondition... conditions) {
        return this;
    }

    /**
     * Connector copied onto each condition by where. It is null until first set, and where then
     * defaults it to AND.
     */
    protected String ecs;
    private Class<T> beanClass;
    private Integer total;
    /**
     * Entries are full sort clauses of the form column then ASC or DESC.
     */
    private List<String> sortby = null;
    /**
     * page and pager stay null when paging is not requested. A page of -1 is cleared by listJson,
     * and one and json force 0 and 1.
     */
    private Integer page = null;
    private Integer pager = null;
    private Set<String> ignores = null;
    private Set<String> fixeds = null;
    private Set<String> filters = null;
    private List<String> groupby = null;
    private List<String> aggfun = null;
    private List<String> groupAlias = null;
    /**
     * Maps each underscored group column to its latest aggregate expression. A later aggregate on
     * the same column replaces the earlier entry. It is created eagerly, unlike the lists, so
     * listJson can test its size directly.
     */
    private Map<String,String> groupByAggfunMap = new HashMap<>();
    private List<String> groupSortby = null;
    private String[] lazys = null;
    private String cascade = null;
    private Boolean ignorePermissions = null;
    private List<ConditionGroup> orConditionGroupList = null;
    private List<ConditionGroup> groupByConditionGroupList = null;
    private Map<String,String> aliasMap = null;
    /**
     * where always appends to the last element, so the order in which groups are added decides
     * where plain conditions go.
     */
    protected List<ConditionGroup> conditionGroupList = null;
    private List<LeftJoinCondition> joinConditionList = null;




    /**
     * Behaves exactly like between on the same field.
     */
    public FeignQueryWrapper<T> frame(String field, Object startValue,Object endValue){
        where(new BetweenCondition(field,startValue,endValue));
        return this;
    }

    /**
     * Matches rows whose range covers value, so begin 1 and end 5 with value 3 passes because 1 <=
     * 3 and 5 >= 3. Both tests form their own AND group, added without passing through where.
     */
    public FeignQueryWrapper<T> period(String beginField,  String endField, Object value ){
        AndAndConditionGroup conditionGroup = new AndAndConditionGroup();
        conditionGroup.addCondition(new LeCondition(beginField,value));
        conditionGroup.addCondition(new GeCondition(endField,value));
        andConditionGroup(conditionGroup);
        return this;
    }


    /**
     * The comma-separated field list becomes one AND-OR group of LIKE tests. For example,
     * "name,code" gives a group that matches if either column is like keywords. A single field
     * goes through where into the current group instead.
     */
    public FeignQueryWrapper<T> searchby(String searchby,String keywords){
        String[] keys = searchby.split(",");
        if(keys.length>1){
            AndOrConditionGroup conditionGroup = new AndOrConditionGroup();
            for (String key:keys){
                conditionGroup.addCondition(new LikeCondition(key,keywords));
            }
            andConditionGroup(conditionGroup);
        }else{
            where(new LikeCondition(searchby,keywords));
        }
        return this;
    }

    /**
     * A name already ending in ASC is stored unchanged without conversion; any other name is
     * converted with humpToUnderline and given the ASC suffix. Entries are kept in call order.
     */
    public FeignQueryWrapper<T> sortbyAsc(String name){
        if(null != name){
            if(null == sortby){
                sortby = new ArrayList<>();
            }
            if(!name.endsWith("ASC")) {
                name = NameUtil.humpToUnderline(name) + " ASC";
            }
            sortby.add(name);
        }
        return this;
    }

    /**
     * Same as sortbyAsc for the DESC suffix.
     */
    public FeignQueryWrapper<T> sortbyDesc(String name){
        if(null != name){
            if(null == sortby){
                sortby = new ArrayList<>();
            }
            if(!name.endsWith("DESC")){
                name = NameUtil.humpToUnderline(name)+" DESC";
            }
            sortby.add(name);
        }
        return this;
    }

    /**
     * No checks are made here. listJson treats a page of -1 as no paging and clears both fields on
     * the wrapper.
     */
    public FeignQueryWrapper<T> page(Integer page, Integer pager){
        this.page = page;
        this.pager = pager;
        return  this;
    }


    /**
     * Replaces any earlier array rather than merging it, unlike filters and ignores.
     */
    public FeignQueryWrapper<T> lazys(String... lazys){
        this.lazys = lazys;
        return  this;
    }

    /**
     * Stored boxed so the body can carry null when this was never called.
     */
    public FeignQueryWrapper<T> ignorePermissions(boolean ignorePermissions){
        this.ignorePermissions = ignorePermissions;
        return  this;
    }


    /**
     * When no map is held yet, the caller's map object itself is kept, so later alias calls write
     * into it. Otherwise its entries are copied in and overwrite same keys.
     */
    public FeignQueryWrapper<T> aliasMap(Map<String, String> aliasMap){
        if(null != this.aliasMap){
            for (String key:aliasMap.keySet()){
                this.aliasMap.put(key,aliasMap.get(key));
            }
        }else {
            this.aliasMap = aliasMap;
        }
        return this;
    }
    /**
     * The key is the bean column and the value is its new name. getDBeanClass types the new name
     * from the column in the key, so the key must resolve to a bean property.
     */
    public FeignQueryWrapper<T> alias(String oldName,String newName){
        if(null == aliasMap){
            aliasMap = new HashMap<>();
        }
        aliasMap.put(oldName,newName);
        return this;
    }

    /**
     * Joins are sent in call order; null is not filtered out.
     */
    public FeignQueryWrapper<T> leftJoin(LeftJoinCondition leftJoinCondition){
        if(null == joinConditionList){
            joinConditionList = new ArrayList<>();
        }
        joinConditionList.add(leftJoinCondition);
        return this;
    }

    /**
     * Central append path for single conditions. It ensures at least one AND group exists, takes
     * the last group, and stamps the condition with the current connector. If no connector was set
     * yet, and() is called first, so AND sticks for later calls too. For example, eq, then orNew,
     * then eq gives two groups, with the second eq tagged OR.
     */
    protected FeignQueryWrapper<T> where(WhereCondition whereCondition){

        if(conditionGroupList ==null){
            conditionGroupList = new ArrayList<>();
        }
        if(conditionGroupList.size() ==0){
            conditionGroupList.add(new AndAndConditionGroup());
        }
        int lastIndex = conditionGroupList.size()-1;

        ConditionGroup last = conditionGroupList.get(lastIndex);
        if(null == ecs){
            and();
        }
        whereCondition.ecs = ecs;
        last.addCondition(whereCondition);
        return this;
    }

    /**
     * Adds one equality test per entry that ReflectUtil returns for the bean; a null or empty map
     * adds nothing.
     */
    public FeignQueryWrapper<T> byBean(T t){
        Map<String, Object> kv = ReflectUtil.getBeanKeyValue(t);
        if(null != kv&& kv.size()>0){
            for (String key : kv.keySet()){
                eq(key,kv.get(key));
            }
        }
        return this;
    }

    public FeignQueryWrapper<T> eq(String key, Object value) {
        where(new EqCondition(key,value));
        return this;
    }


    /**
     * This String overload and the Object overload further down build the same condition; Java
     * picks this one for String arguments.
     */
    public FeignQueryWrapper<T> ne(String key, String value) {
        where(new NeCondition(key,value));
        return this;
    }

    /**
     * With several values the whole array is passed; with exactly one, only that element is
     * passed. With none, no condition is added and the query is not restricted on key.
     */
    public FeignQueryWrapper<T> in(String key, Object... values) {
        if(values.length > 1){
            where(new InCondition(key,values));
            return  this;
        }
        if(values.length == 1){
            where(new InCondition(key,values[0]));
        }
        return this;
    }

    /**
     * Same value-count handling as in, for the negated test.
     */
    public FeignQueryWrapper<T> notIn(String key, Object... values) {
        if(values.length > 1){
            where(new NotInCondition(key,values));
            return  this;
        }
        if(values.length == 1){
            where(new NotInCondition(key,values[0]));
        }
        return this;
    }



    public FeignQueryWrapper<T> like(String key, String value) {
        where(new LikeCondition(key,value));

        return this;
    }

    public FeignQueryWrapper<T> notLike(String key, String value) {
        where(new NotLikeCondition(key,value));

        return this;
    }

    public FeignQueryWrapper<T> startsWith(String key, String value) {
        where(new StartsWithCondition(key,value));

        return this;
    }

    public FeignQueryWrapper<T> endsWith(String key, String value) {
        where(new EndsWithCondition(key,value));

        return this;
    }




    public FeignQueryWrapper<T> gt(String key, Object value) {
        where(new GtCondition(key,value));
        return this;
    }

    public FeignQueryWrapper<T> ge(String key, Object value) {
        where(new GeCondition(key,value));
        return this;
    }

    public FeignQueryWrapper<T> lt(String key, Object value) {
        where(new LtCondition(key,value));
        return this;
    }

    public FeignQueryWrapper<T> le(String key, Object value) {
        where(new LeCondition(key,value));
        return this;
    }

    public FeignQueryWrapper<T> between(String key, Object value1, Object value2) {
        where(new BetweenCondition(key,value1,value2));
        return this;
    }

    public FeignQueryWrapper<T> notBetween(String key, Object value1, Object value2) {
        where(new NotBetweenCondition(key,value1,value2));
        return this;
    }


    /**
     * Uses the FindInSetCondition form without a separator; findInSet below passes one.
     */
    public FeignQueryWrapper<T> setin(String field, String value) {
        where(new FindInSetCondition(field,value));
        return this;
    }

    public FeignQueryWrapper<T> findInSet(String field, String value, String separator) {
        where(new FindInSetCondition(field,value,separator));
        return this;
    }

    /**
     * Every groupby column is added first. Then each aggfun entry i is paired with groupby[i], or
     * with groupby[0] when i runs past the end. Plain names call the group helpers, which also add
     * the column to groupby. A form like "sum(salary)" takes its column from inside the
     * parentheses. For example, groupby ["deptId"] and aggfun ["count", "sum(salary)"] gives count
     * on deptId, then sum on salary with an alias ending "_sum". Unrecognised names add nothing.
     */
    protected FeignQueryWrapper<T> groupby(String[] groupby, String[] aggfun){

        if(null !=groupby && groupby.length>0){
            initGroupBy();
            for (String g:groupby){
                this.groupby.add(NameUtil.humpToUnderline(g));
            }
            for (int i = 0; i < aggfun.length; i++){
                String field = null;
                try{
                    field = groupby[i];
                }catch (Exception e){
                    field = groupby[0];
                }
                String agg = aggfun.length >=i?aggfun[i]:"count";
                switch (agg){
                    case "count":
                        groupCount(field);
                        break;
                    case "avg":
                        groupAvg(field);
                        break;
                    case "sum":
                        groupSum(field);
                        break;
                    case "min":
                        groupMin(field);
                        break;
                    case "max":
                        groupMax(field);
                        break;
                    default:
                        if(agg.startsWith("count(") && agg.endsWith(")")){
                            // Custom forms add the aggregate, map entry and alias but never put
                            // the inner column into groupby.
                            field = NameUtil.humpToUnderline(agg.substring("count(".length(),agg.length()-1));
                            this.aggfun.add("count("+field+")");
                            groupByAggfunMap.put(field,"count("+field+")");
                            groupAlias.add("count("+field+") AS "+field+"_count");
                            break;
                        }if(agg.startsWith("avg(") && agg.endsWith(")")){
                            field = NameUtil.humpToUnderline(agg.substring("avg(".length(),agg.length()-1));
                            this.aggfun.add("avg("+field+")");
                            groupByAggfunMap.put(field,"avg("+field+")");
                            groupAlias.add("avg("+field+") AS "+field+"_avg");
                            break;
                        }if(agg.startsWith("sum(") && agg.endsWith(")")){
                            field = NameUtil.humpToUnderline(agg.substring("sum(".length(),agg.length()-1));
                            this.aggfun.add("sum("+field+")");
                            groupByAggfunMap.put(field,"sum("+field+")");
                            groupAlias.add("sum("+field+") AS "+field+"_sum");
                            break;
                        }if(agg.startsWith("min(") && agg.endsWith(")")){
                            field = NameUtil.humpToUnderline(agg.substring("min(".length(),agg.length()-1));
                            this.aggfun.add("min("+field+")");
                            groupByAggfunMap.put(field,"min("+field+")");
                            groupAlias.add("min("+field+") AS "+field+"_min");
                            break;
                        }if(agg.startsWith("max(") && agg.endsWith(")")){
                            field = NameUtil.humpToUnderline(agg.substring("max(".length(),agg.length()-1));
                            this.aggfun.add("max("+field+")");
                            groupByAggfunMap.put(field,"max("+field+")");
                            groupAlias.add("max("+field+") AS "+field+"_max");
                            break;
                        }
                        if(agg.startsWith("json_arrayagg(") && agg.endsWith(")")){
                            field = NameUtil.humpToUnderline(agg.substring("json_arrayagg(".length(),agg.length()-1));
                            this.aggfun.add("json_arrayagg("+field+")");
                            groupByAggfunMap.put(field,"json_arrayagg("+field+")");
                            groupAlias.add("json_arrayagg("+field+") AS "+field+"_json_arrayagg");
                            break;
                        }
                }

            }
        }
        return this;
    }


    /**
     * groupby, aggfun and groupAlias grow together, e.g. "id" adds "id", "count(id)" and
     * "count(id) AS id_count". getDBeanClass types each alias by the column inside its
     * aggregate.
     */
    public FeignQueryWrapper<T> groupCount(String field){
        field = NameUtil.humpToUnderline(field);
        initGroupBy();
        groupby.add(field);
        aggfun.add("count("+field+")");
        groupByAggfunMap.put(field,"count("+field+")");
        groupAlias.add("count("+field+") AS "+field+"_count");
        return  this;
    }
    /**
     * Same pattern as groupCount with max; calling this after groupCount on the same column makes
     * sorting and having use max for it.
     */
    public FeignQueryWrapper<T> groupMax(String  field){
        field = NameUtil.humpToUnderline(field);
        initGroupBy();
        groupby.add(field);
        aggfun.add("max("+field+")");
        groupByAggfunMap.put(field,"max("+field+")");
        groupAlias.add("max("+field+") AS "+field+"_max");
        return  this;
    }

    public FeignQueryWrapper<T> groupMin(String  field){
        field = NameUtil.humpToUnderline(field);
        initGroupBy();
        groupby.add(field);
        aggfun.add("min("+field+")");
        groupByAggfunMap.put(field,"min("+field+")");
        groupAlias.add("min("+field+") AS "+field+"_min");
        return  this;
    }
    public FeignQueryWrapper<T> groupSum(String  field){
        field = NameUtil.humpToUnderline(field);
        initGroupBy();
        groupby.add(field);
        aggfun.add("sum("+field+")");
        groupByAggfunMap.put(field,"sum("+field+")");
        groupAlias.add("sum("+field+") AS "+field+"_sum");
        return  this;
    }
    public FeignQueryWrapper<T> groupAvg(String  field){
        field = NameUtil.humpToUnderline(field);
        initGroupBy();
        groupby.add(field);
        aggfun.add("avg("+field+")");
        groupByAggfunMap.put(field,"avg("+field+")");
        groupAlias.add("avg("+field+") AS "+field+"_avg");
        return  this;
    }

    /**
     * A field with both parentheses is used as written after humpToUnderline, for example
     * "count(id) ASC". A plain column is replaced by its aggregate from groupByAggfunMap, so "age"
     * after groupSum("age") sorts by "sum(age) ASC". An undeclared column throws
     * AppErrorException.
     */
    public FeignQueryWrapper<T> groupSortbyAsc(String field){

        if(null == groupSortby){
            groupSortby = new ArrayList<>();
        }
        field = NameUtil.humpToUnderline(field);
        if(field.indexOf("(") != -1 && field.indexOf(")") !=-1){
            groupSortby.add(field+" ASC");
        }else{
            if(null == groupByAggfunMap.get(field)){
                throw new AppErrorException(" 分组字段不存在"+field);
            }
            groupSortby.add(groupByAggfunMap.get(field)+" ASC");
        }

        return this;
    }

    /**
     * Same rules as groupSortbyAsc with the DESC suffix.
     */
    public FeignQueryWrapper<T> groupSortbyDesc(String field){

        if(null == groupSortby){
            groupSortby = new ArrayList<>();
        }
        field = NameUtil.humpToUnderline(field);
        if(field.indexOf("(") != -1 && field.indexOf(")") !=-1){
            groupSortby.add(field+" DESC");
        }else{
            if(null == groupByAggfunMap.get(field)){
                throw new AppErrorException(" 分组字段不存在"+field);
            }
            groupSortby.add(groupByAggfunMap.get(field)+" DESC");
        }

        return this;
    }

    /**
     * The field must already be in groupby after conversion, or AppErrorException is thrown. A
     * fresh condition of the same class is built with every property copied except the field,
     * which becomes the column's aggregate. For example, gt on "age" after groupSum("age") becomes
     * sum(age) > value. Each having forms its own AND group.
     */
    public FeignQueryWrapper<T> having(WhereCondition condition){
        if(null == groupByConditionGroupList){
            groupByConditionGroupList = new ArrayList<>();
        }
        String field = condition.getFiled();
        field = NameUtil.humpToUnderline(field);
        if(!groupby.contains(field)){
            throw new AppErrorException(" having 条件字段"+field+" 不在group 范围中");

        }else{
            try{
                WhereCondition gCondition = condition.getClass().newInstance();
                gCondition.setEcs(condition.getEcs());
                gCondition.setFiled(groupByAggfunMap.get(field));
                gCondition.setSeparator(condition.getSeparator());
                gCondition.setSymbol(condition.getSymbol());
                gCondition.setValueType(condition.getValueType());
                gCondition.setValue(condition.getValue());
                gCondition.setValue2(condition.getValue2());
                gCondition.setValues(condition.getValues());
                groupByConditionGroupList.add(new AndAndConditionGroup(gCondition));

            }catch (InstantiationException |IllegalAccessException e){
                e.printStackTrace();
            }
        }


        return this;
    }




    /**
     * Sends the same state as listJson except the sort order. It also skips listJson's page -1
     * clearing and filter merging, so those apply only if listJson ran earlier on this wrapper.
     * Returns whatever the remote call yields.
     */
    public Integer total(){
        QueryTotalRpcBody body = new QueryTotalRpcBody();
        body.setPage(page);
        body.setPager(pager);
        body.setFilters(filters);
        body.setJoinConditionList(joinConditionList);
        body.setConditionGroupList(conditionGroupList);
        body.setOrConditionGroupList(orConditionGroupList);
        body.setGroupByConditionGroupList(groupByConditionGroupList);
        body.setAliasMap(aliasMap);
        body.setGroupby(groupby);
        body.setAggfun(aggfun);
        body.setGroupAlias(groupAlias);
        body.setGroupSortby(groupSortby);
        body.setLazys(lazys);
        body.setCascade(cascade);
        body.setIgnorePermissions(ignorePermissions);
        String url = service.getRpcQueryTotalUrl();
        JSONObject params = null;
        Map<String, Object> headers = service.getHeaders();
        Integer total = service.getHttpRequestFeignService().post4url(url,body,params,headers,Integer.class,true);
        return total;
    }

    /**
     * Returns null rather than an empty list when there are no rows. The result class is computed
     * once per call from the current aliases, group aliases and fixeds, and each JSON row is
     * converted into it.
     */
    public List<T> list() {

        List<T> result = null;
        List<JSONObject> list = listJson();
        if(null != list && list.size()>0){
            result = new ArrayList<>();
            Class<T> resultClass = getDBeanClass(beanClass,groupAlias,aliasMap,groupby ,fixeds);
            for (Object obj:list){

                T t = JsonUtil.toBean(obj,resultClass);
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Replaces any earlier filters with only the two fields, permanently for this wrapper. Rows
     * whose key is null are skipped. A repeated key overwrites the value but keeps the first row's
     * position in the LinkedHashMap. The casts are unchecked, so wrong K or V types show up as
     * ClassCastException where the caller uses them.
     */
    public <K, V> Map<K, V> map(String keyField, String valueField) {
        filters = new HashSet<>(Arrays.asList(keyField,valueField));
        List<T> list = list();
        Map<K,V> map = new LinkedHashMap<>();
        if(null != list){
            for (T t:list){
                Object keyObject = t.getFieldValue(keyField);
                Object valueObject = t.getFieldValue(valueField);
                if(null != keyObject){
                    K k = (K)(keyObject);
                    V v = null;
                    if(null != valueObject){
                        v = (V) valueObject;
                    }
                    map.put(k,v);
                }
            }
        }

        return map;
    }

    /**
     * Values are the whole beans, and existing filters are left as they are.
     */
    public <K, V> Map<K, V> map(String keyField) {

        List<T> list = list();
        Map<K,V> map = new LinkedHashMap<>();
        if(null != list){
            for (T t:list){
                Object keyObject = t.getFieldValue(keyField);
                if(null != keyObject){
                    K k = (K)(keyObject);
                    V v = (V) t;
                    map.put(k,v);
                }
            }
        }

        return map;
    }

    public List<JSONObject> listJson() {


        // Clears paging on the wrapper itself, so later calls also run unpaged.
        if(null != page && page ==-1){
            page = null;
            pager = null;
        }

        if(null != total && (page != null && null != pager)){
        }
        //分组查询+字段查询，返回指定字段
        if(null  != groupByAggfunMap && groupByAggfunMap.size()>0){
            if(null ==filters  && null != groupByAggfunMap && groupByAggfunMap.size()>0 ){
                filters  = new HashSet<>(groupByAggfunMap.keySet());
                filters.addAll(groupByAggfunMap.values());
            }else if( null != filters  && null != groupByAggfunMap && groupByAggfunMap.size()>0){
                filters.addAll(groupByAggfunMap.keySet());
                filters.addAll(groupByAggfunMap.values());
            }
        }
        // Fixed columns are added only to a non-empty filter set.
        if(fixeds !=null && fixeds.size()>0 && (null != filters && filters.size()>0)) {
            filters.addAll(fixeds);
        }
        String[] sortbyAttay =null;
        if(null != sortby){
            sortbyAttay = sortby.toArray(new String[0]);
        }
        QueryListRpcBody  body = new QueryListRpcBody();
        body.setSortbyAttay(sortbyAttay);
        body.setPage(page);
        body.setPager(pager);
        body.setFilters(filters);
        body.setJoinConditionList(joinConditionList);
        body.setConditionGroupList(conditionGroupList);
        body.setOrConditionGroupList(orConditionGroupList);
        body.setGroupByConditionGroupList(groupByConditionGroupList);
        body.setAliasMap(aliasMap);
        body.setGroupby(groupby);
        body.setAggfun(aggfun);
        body.setGroupAlias(groupAlias);
        body.setGroupSortby(groupSortby);
        body.setLazys(lazys);
        body.setCascade(cascade);
        body.setIgnorePermissions(ignorePermissions);
        String url = service.getRpcQueryListUrl();
        JSONObject params = null;
        Map<String, Object> headers = service.getHeaders();

        // Ignored columns are removed from the returned rows after the call, so the server still
        // sends them.
        List<JSONObject> list =  service.getHttpRequestFeignService().post4url(url,body,params,headers,new TypeReference<List<JSONObject>>(){},true);
        if(null != ignores){
            if(null != list && list.size()>0) {
                for (JSONObject json : list) {
                    for (String ignore : ignores) {
                        json.remove(NameUtil.humpToUnderline(ignore));
                    }
                }
            }
        }
        return  list;
    }

    /**
     * Replaces the filters with the one field, but reads each row under the underlineToHump form
     * of that name. Returns null when there are no rows, and entries can be null for rows lacking
     * the key.
     */
    public <V> List<V> listValue(String field, Class<V> type) {
        filters = new HashSet<>();
        filters.add(field);
        String key = NameUtil.underlineToHump(field);
        List<JSONObject> jsonList = listJson();
        List<V> list = null;
        if(null != jsonList && jsonList.size()>0){
            list = new ArrayList<>();
            for (JSONObject json:jsonList){
                list.add(json.getObject(key,type));
            }
        }
        return list;
    }

    /**
     * Forces page 0 and pager 1 and leaves them set, so a later list on this wrapper also fetches
     * a single row.
     */
    public JSONObject json(){
        JSONObject result  = null;

        this.page = 0;
        this.pager = 1;
        List<JSONObject> list = listJson();
        if(null != list && list.size()>0){
            result = list.get(0);

        }
        return result;
    }

    /**
     * Same key handling as listValue, applied to the single row from json; null when there is no
     * row.
     */
    public <V> V oneValue(String field, Class<V> type) {
        filters = new HashSet<>();
        filters.add(field);
        String key = NameUtil.underlineToHump(field);
        V result = null;
        JSONObject json = json();
        if(null != json){
            result =  json.getObject(key,type);
        }
        return result;
    }

    /**
     * Fetches one row like json, with the same lasting page and pager values, but converts it
     * through list into the runtime result class.
     */
    public T one() {
        T result  = null;

        this.page = 0;
        this.pager = 1;

        List<T> list = list();
        if(null != list && list.size()>0){
            result = list.get(0);

        }
        return result;
    }


    // Builds a runtime subclass of the bean that also carries the aggregate, alias and fixed columns
    private Class<T> getDBeanClass(Class<T> parent, List<String> groupAlias, Map<String, String> aliasMap, List<String> groupby, Set<String> fixeds) {
        // Any of the three being non-null, even empty, produces a runtime subclass. Only when all
        // are null is the bean class itself returned. Names entered later in the map overwrite
        // earlier ones.
        if(null != groupAlias || null != aliasMap  || null != fixeds ){
            Map<String, Class<?>> fields = new HashMap<>();
            if(null !=groupAlias && groupAlias.size()>0){
                for (int i = 0; i<groupAlias.size();i++){
                    String filed = groupAlias.get(i);
                    // The type of alias i comes from the bean column it aggregates, "age" in
                    // "sum(age) AS age_sum", which must exist on the bean. Aliases ending in
                    // "count" are typed Integer whatever the column type is.
                    String column = filed.substring(filed.indexOf("(") + 1, filed.indexOf(")"));
                    Class<?> type = EvvavioBeanMetaUtil.getBeanColumn(parent, NameUtil.underlineToHump(column)).getType();
                    // The bare inner column is also registered with its own type, next to the
                    // alias.
                    fields.put(column,type);
                    if(filed.endsWith("count")){
                        fields.put(filed,Integer.class);
                    }else{
                        fields.put(filed,type);
                    }
                }
            }
            // Each new alias name takes the type of the original bean column named by its key.
            if(null !=aliasMap && aliasMap.size()>0){
                for (String name : aliasMap.keySet()){
                    String filed = aliasMap.get(name);
                    Class<?> type = EvvavioBeanMetaUtil.getBeanColumn(parent, NameUtil.underlineToHump(name)).getType();
                    fields.put(filed, type);
                }
            }

            // Each fixed name is typed by its own bean column, so it must be a bean property after
            // underlineToHump.
            if(null !=fixeds){
                for (String filed : fixeds){
                    Class<?> type = EvvavioBeanMetaUtil.getBeanColumn(parent, NameUtil.underlineToHump(filed)).getType();
                    fields.put(filed, type);
                }
            }
            return  MemoryClass.getClass(parent,fields);
        }
        return  parent;
    }



    public IQueryWrapper<T> ne(String key, Object value) {
        where(new NeCondition(key,value));
        return this;
    }

    /**
     * The condition carries only the field, because the test needs no value.
     */
    public IQueryWrapper<T> isNull(String key) {
        where(new IsNullCondition(key));
        return this;
    }

    public IQueryWrapper<T> isNotNull(String key) {
        where(new IsNotNullCondition(key));
        return this;
    }

    public IQueryWrapper<T> groupMaxAgg(String field){
        return  null;
    }

    /**
     * Creates the three parallel group lists together so every group helper can append to all of
     * them without its own null checks.
     */
    private void initGroupBy() {
        if(null == groupby){
            groupby = new ArrayList<>();
        }
        if(null == aggfun){
            aggfun = new ArrayList<>();
        }
        if(null == groupAlias){
            groupAlias = new ArrayList<>();
        }
    }
}
