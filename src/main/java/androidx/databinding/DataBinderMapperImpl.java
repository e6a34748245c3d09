/*
 * Builds the merged mapper once, with only the app module's mapper added, so every layout lookup
 * goes through it.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: it hands every layout on to the app module's mapper, which
 * brings in the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zendatro.newbonbonbear.DataBinderMapperImpl());
    }
}
