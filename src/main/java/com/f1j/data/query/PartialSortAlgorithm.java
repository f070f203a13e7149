/*
 * Refines an array of rows that the current sorting model already orders. When the new sorting
 * model needs it, the rows are first reloaded in query order from the primary row cache. The array
 * is then walked in runs of rows that the current model's comparator treats as equal, and each run
 * is sorted with the collate comparator built from the partial sorting model.
 */
package com.f1j.data.query;

import com.f1j.util.Array;

import java.util.Comparator;

public class PartialSortAlgorithm extends BaseSortAlgorithm {
   private final SortAlgorithm.CollateInfoImpl m_collateInfo;
   private final RowCache m_primaryRowCache;

   PartialSortAlgorithm(SortingModelComparison modelsComparison, RowCache primaryRowCache) {
      super(modelsComparison);
      m_primaryRowCache = primaryRowCache;
      m_collateInfo = new SortAlgorithm.CollateInfoImpl(modelsComparison.getPartialSortingModel());
   }

   public void sort(Array array) {
      getRowsInQueryOrder(array);
      Comparator templateComparator = getSortingModelComparison().getCurrentSortingModel()
         .getComparator();
      int startIndex = 0;
      int i = 0;

      // Sort each run of rows that the current sorting model considers equal.
      while (i < array.getSize()) {
         Object prevRow = array.getObject(startIndex);

         // The inner loop leaves i at the first row that differs from the run's first row, or at
         // the array size, which also ends the outer loop; keys A,A,B give runs [0,2) and [2,3).
         for (i = startIndex + 1; i < array.getSize(); i++) {
            Object nextRow = array.getObject(i);
            if (templateComparator.compare(prevRow, nextRow) != 0) {
               break;
            }
         }

         java.util.Arrays.sort(array.getObjects(), startIndex, i, getCollateInfo().getComparator());
         startIndex = i;
      }

   }

   private void getRowsInQueryOrder(Array array) {
      SortingModel newSortingModel = getSortingModelComparison().getNewSortingModel();
      // Rows are copied from the cache only when the new model has keys, its first key is
      // unsorted, and the cache's model supports fewer of the new model's keys than it has.
      if (m_primaryRowCache != null && newSortingModel.getKeyCount() > 0 && newSortingModel.getSortingModelInfo().getSortInfo(0).getSortType()
         .isNoSort() && m_primaryRowCache.getSortingModel().getSupportedKeyCount(newSortingModel) < newSortingModel.getKeyCount()) {
         m_primaryRowCache.directCopyRowsIntoArray(array);
      }

   }

   public SortAlgorithm.CollateInfoImpl getCollateInfo() {
      return m_collateInfo;
   }
}
