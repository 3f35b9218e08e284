// Stand-in for the host platform's field filter condition (the metadata format defines none).
package kd.bos.entity.filter;

public class FilterCondition {
}
