package ru.rustore.sdk.pay.internal

// Maps every DTO of a list with the holder's mapper.
internal class ListDtoMapper(
    private val mapper: DataSourceMapperHolder2,
) : Function1<List<ItemDto>, List<*>> {
    /**
     * Keeps list order and size; an empty list maps to an empty list.
     */
    override fun invoke(listDto: List<ItemDto>) = listDto.map { dto: ItemDto ->
        mapper.mapper.map(
            dto = dto
        )
    }
}
